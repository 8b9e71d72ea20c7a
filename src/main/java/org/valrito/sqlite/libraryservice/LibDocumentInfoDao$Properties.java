package org.valrito.sqlite.libraryservice;

import de.greenrobot.dao.Property;

/**
 * Column handles for queries on LibDocumentInfo. The first argument is the ordinal and must equal
 * the cursor offset used in LibDocumentInfoDao.
 */
public class LibDocumentInfoDao$Properties {
    public static final Property CoverImage;
    public static final Property DocumentType;
    public static final Property Edition;
    public static final Property FullText;
    public static final Property ISBN10;
    public static final Property ISBN13;
    public static final Property Keywords;
    public static final Property Language;
    public static final Property NDID;
    public static final Property NDSID;
    public static final Property Owner;
    public static final Property PageCount;
    public static final Property PrintNumber;
    public static final Property PublishDate;
    public static final Property PublishPlace;
    public static final Property Publisher;
    public static final Property SerialNo;
    public static final Property Title;
    public static final Property ViewTitle;

    static {
        // Only NDID carries true in the fourth argument, marking it as the primary key.
        NDID = new Property(0, String.class, "NDID", true, "NDID");
        NDSID = new Property(1, String.class, "NDSID", false, "NDSID");
        // The property name and the SQL column name differ in case. The last argument is the name
        // used in generated SQL.
        DocumentType = new Property(2, String.class, "documentType", false, "DocumentType");
        Language = new Property(3, String.class, "language", false, "Language");
        // Integer.TYPE marks a primitive int, so SerialNo and PageCount are never null.
        // PrintNumber uses Integer.class and may be null.
        SerialNo = new Property(4, Integer.TYPE, "serialNo", false, "SerialNo");
        Owner = new Property(5, String.class, "owner", false, "Owner");
        Edition = new Property(6, String.class, "edition", false, "Edition");
        Title = new Property(7, String.class, "title", false, "Title");
        ViewTitle = new Property(8, String.class, "viewTitle", false, "ViewTitle");
        Publisher = new Property(9, String.class, "publisher", false, "Publisher");
        PublishDate = new Property(10, String.class, "publishDate", false, "PublishDate");
        PublishPlace = new Property(11, String.class, "publishPlace", false, "PublishPlace");
        Keywords = new Property(12, String.class, "keywords", false, "Keywords");
        PageCount = new Property(13, Integer.TYPE, "pageCount", false, "PageCount");
        PrintNumber = new Property(14, Integer.class, "printNumber", false, "PrintNumber");
        ISBN10 = new Property(15, String.class, "ISBN10", false, "ISBN10");
        ISBN13 = new Property(16, String.class, "ISBN13", false, "ISBN13");
        // Property fullText maps to the column IsFullText, stored as a 0/1 integer.
        FullText = new Property(17, Boolean.TYPE, "fullText", false, "IsFullText");
        CoverImage = new Property(18, byte[].class, "coverImage", false, "CoverImage");
    }
}
