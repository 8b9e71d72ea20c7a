package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

public class LibDocumentSeriesDao$Properties {

    public static final Property NDSID;
    public static final Property Language;
    public static final Property Title;
    public static final Property ViewTitle;
    public static final Property DocumentCount;

    static {
        // Ordinals must match the column order used by bindValues and readEntity; NDSID is the
        // only primary-key property.
        NDSID = new Property(0, String.class, "NDSID", true, "NDSID");
        Language = new Property(1, String.class, "language", false, "Language");
        Title = new Property(2, String.class, "title", false, "Title");
        ViewTitle = new Property(3, String.class, "viewTitle ", false, "ViewTitle");
        DocumentCount = new Property(4, Integer.class, "documentCount", false, "DocumentCount");
    }

    public LibDocumentSeriesDao$Properties() {
    }
}
