package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

public class LibDocumentTagDao$Properties {

    public static final Property NDID;
    public static final Property TagId;

    static {
        // Ordinals follow column order; neither property is a primary key.
        NDID = new Property(0, String.class, "NDID", false, "NDID");
        TagId = new Property(1, long.class, "tagId", false, "TagId");
    }
}
