package org.valrito.sqlite.bookinfo;

import de.greenrobot.dao.Property;

public class BookInfoDao$Properties {
    /**
     * Ordinals must equal the column positions in createTable. Only NDSID is flagged as the
     * primary key.
     */
    public final static Property NDSID = new Property(0, String.class, "NDSID", true, "NDSID");
    public final static Property Language = new Property(1, String.class, "Language", false, "Language");
    public final static Property Title = new Property(2, String.class, "Title", false, "Title");
    public final static Property ViewTitle = new Property(3, String.class, "ViewTitle", false, "ViewTitle");
    public final static Property DocumentCount = new Property(4, Integer.class, "DocumentCount", false, "DocumentCount");
};
