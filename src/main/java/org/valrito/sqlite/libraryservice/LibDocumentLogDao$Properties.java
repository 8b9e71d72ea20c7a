package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

/**
 * Column handles for LibDocumentLog. Ordinals 0 to 6 match the cursor offsets in
 * LibDocumentLogDao, and only NDID is flagged as primary key.
 */
public class LibDocumentLogDao$Properties {
    public static final Property Description;
    public static final Property DownloadDate;
    public static final Property LastReadDate;
    public static final Property LastReadPage;
    public static final Property NDID;
    public static final Property Rate;
    public static final Property ReadCount;

    static {
        NDID = new Property(0, String.class, "NDID", true, "NDID");
        LastReadPage = new Property(1, Integer.TYPE, "lastReadPage", false, "LastReadPage");
        Rate = new Property(2, Integer.TYPE, "rate", false, "Rate");
        LastReadDate = new Property(3, String.class, "lastReadDate", false, "LastReadDate");
        ReadCount = new Property(4, Integer.TYPE, "readCount", false, "ReadCount");
        DownloadDate = new Property(5, String.class, "downloadDate", false, "DownloadDate");
        Description = new Property(6, String.class, "description", false, "Description");
    }
}
