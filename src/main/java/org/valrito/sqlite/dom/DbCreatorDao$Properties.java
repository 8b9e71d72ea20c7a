package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

public class DbCreatorDao$Properties {
    public final static Property NAID = new Property(0, String.class, "NAID", true, "NAID");
    public final static Property CreatorName = new Property(1, String.class, "creatorName", false, "CreatorName");
    public final static Property OtherNames = new Property(2, String.class, "otherNames", false, "OtherNames");
    /**
     * The field is languageDao, but the column is Language. It holds the code string.
     */
    public final static Property LanguageDao = new Property(3, String.class, "languageDao", false, "Language");
};
