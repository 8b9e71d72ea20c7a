package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

/**
 * Properties of entity {@link LibCreator}.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class LibCreatorDao$Properties {
    /**
     * Ordinals 0..3 match the column order in createTable and the cursor offsets in LibCreatorDao.
     * Language is stored as its tag string.
     */
    public final static Property NAID = new Property(0, String.class, "NAID", true, "NAID");
    public final static Property Language = new Property(1, String.class, "language", false, "Language");
    public final static Property CreatorName = new Property(2, String.class, "creatorName", false, "CreatorName");
    public final static Property OtherNames = new Property(3, String.class, "otherNames", false, "OtherNames");
};
