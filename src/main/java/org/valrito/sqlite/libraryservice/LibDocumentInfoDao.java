/*
 * Maps LibDocumentInfo entities to the SQLite table LibDocumentInfo through greenDAO's
 * AbstractDao, keyed by the NDID string. The ordinals in Properties fix one column order that
 * every part of the class shares. createTable declares the nineteen columns in that order,
 * bindValues fills statement slots ordinal + 1, and both readEntity overloads read cursor column
 * offset + ordinal. Nullable columns stay unbound when the field is null, so they store NULL, and
 * they read back as null through isNull. NOT NULL columns are bound and read without checks, and
 * the full-text flag is stored as integer 0 or 1.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LibDocumentInfoDao extends AbstractDao<LibDocumentInfo, String> {

    /**
     * greenDAO column descriptors. The arguments are the ordinal, the Java type, the property
     * name, the primary-key flag and the SQL column name, and the ordinal must match the position
     * in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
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
            // NDID is the only descriptor flagged as primary key; ordinal 0 means it is bind slot
            // 1 and cursor column offset + 0.
            NDID = new Property(0, String.class, "NDID", true, "NDID");
            NDSID = new Property(1, String.class, "NDSID", false, "NDSID");
            DocumentType = new Property(2, String.class, "documentType", false, "DocumentType");
            Language = new Property(3, String.class, "language", false, "Language");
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
            // Boxed Integer.class, unlike PageCount's Integer.TYPE, because the PrintNumber column
            // is nullable and is read back as a null Integer.
            PrintNumber = new Property(14, Integer.class, "printNumber", false, "PrintNumber");
            ISBN10 = new Property(15, String.class, "ISBN10", false, "ISBN10");
            ISBN13 = new Property(16, String.class, "ISBN13", false, "ISBN13");
            // The property name is fullText but the column is IsFullText; the boolean is stored as
            // an INTEGER.
            FullText = new Property(17, Boolean.TYPE, "fullText", false, "IsFullText");
            CoverImage = new Property(18, byte[].class, "coverImage", false, "CoverImage");
        }
    }
    public static final String TABLENAME = "LibDocumentInfo";

    public LibDocumentInfoDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public LibDocumentInfoDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * The ifNotExists flag adds "IF NOT EXISTS " to the table and to all three index statements,
     * so running this against a schema that already has them does not raise an SQL error.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Nine columns are NOT NULL (NDID, NDSID, DocumentType, Language, SerialNo, Owner, Title,
        // PageCount, IsFullText); bindValues binds exactly these without a null check.
        db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("'LibDocumentInfo' (").append("'NDID' TEXT PRIMARY KEY NOT NULL UNIQUE ,").append("'NDSID' TEXT NOT NULL ,").append("'DocumentType' TEXT NOT NULL ,").append("'Language' TEXT NOT NULL ,").append("'SerialNo' INTEGER NOT NULL ,").append("'Owner' TEXT NOT NULL ,").append("'Edition' TEXT,").append("'Title' TEXT NOT NULL ,").append("'ViewTitle' TEXT,").append("'Publisher' TEXT,").append("'PublishDate' TEXT,").append("'PublishPlace' TEXT,").append("'Keywords' TEXT,").append("'PageCount' INTEGER NOT NULL ,").append("'PrintNumber' INTEGER,").append("'ISBN10' TEXT,").append("'ISBN13' TEXT,").append("'IsFullText' INTEGER NOT NULL ,").append("'CoverImage' BLOB);").toString());
        // The NDSID index serves lookups of all documents in a series, such as
        // LibDocumentSeries.getDocumentsInfo and getDocumentInfoByNo.
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append(constraint).append("IDX_LibDocumentInfo_NDSID ON LibDocumentInfo (NDSID);").toString());
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append(constraint).append("IDX_LibDocumentInfo_DocumentType ON LibDocumentInfo (DocumentType);").toString());
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append(constraint).append("IDX_LibDocumentInfo_Language ON LibDocumentInfo (Language);").toString());
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds "IF EXISTS " so that dropping a missing table is not an error.
        db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("'LibDocumentInfo'").toString());
    }

    protected void bindValues(SQLiteStatement stmt, LibDocumentInfo libDocumentInfo) {
        // The statement may be reused, so bindings are cleared first. Otherwise a slot skipped
        // below for a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // Android's bindString throws IllegalArgumentException on null, so NDID, NDSID, the type
        // and language strings, Owner and Title must be non-null before insert or update.
        stmt.bindString(1, libDocumentInfo.getNDID());
        stmt.bindString(2, libDocumentInfo.getNDSID());
        // Type and language are bound through the entity's ...Dao string accessors, which is the
        // same form that readEntity passes back through setDocumentTypeDao and setLanguageDao.
        stmt.bindString(3, libDocumentInfo.getDocumentTypeDao());
        stmt.bindString(4, libDocumentInfo.getLanguageDao());
        stmt.bindLong(5, libDocumentInfo.getSerialNo());
        stmt.bindString(6, libDocumentInfo.getOwner());
        String edition = libDocumentInfo.getEdition();
        if (edition != null) {
            stmt.bindString(7, edition);
        }
        stmt.bindString(8, libDocumentInfo.getTitle());
        String viewTitle = libDocumentInfo.getViewTitle();
        if (viewTitle != null) {
            stmt.bindString(9, viewTitle);
        }
        String publisher = libDocumentInfo.getPublisher();
        if (publisher != null) {
            stmt.bindString(10, publisher);
        }
        String publishDate = libDocumentInfo.getPublishDate();
        if (publishDate != null) {
            stmt.bindString(11, publishDate);
        }
        String publishPlace = libDocumentInfo.getPublishPlace();
        if (publishPlace != null) {
            stmt.bindString(12, publishPlace);
        }
        String keywords = libDocumentInfo.getKeywords();
        if (keywords != null) {
            stmt.bindString(13, keywords);
        }
        stmt.bindLong(14, libDocumentInfo.getPageCount());
        Integer printNumber = libDocumentInfo.getPrintNumber();
        if (printNumber != null) {
            // The Integer is unboxed and widened to long for bindLong. A null printNumber leaves
            // slot 15 NULL, and readEntity turns that back into null rather than 0.
            stmt.bindLong(15, printNumber.intValue());
        }
        String isbn10 = libDocumentInfo.getISBN10();
        if (isbn10 != null) {
            stmt.bindString(16, isbn10);
        }
        String isbn13 = libDocumentInfo.getISBN13();
        if (isbn13 != null) {
            stmt.bindString(17, isbn13);
        }
        // true binds 1 and false binds 0. When reading, readEntity treats any nonzero value as
        // true.
        long fullText = libDocumentInfo.getFullText() ? 1 : 0;
        stmt.bindLong(18, fullText);
        byte[] coverImage = libDocumentInfo.getCoverImageDao();
        if (coverImage != null) {
            stmt.bindBlob(19, coverImage);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed because the NDID column is declared NOT NULL.
        return cursor.getString(offset + 0);
    }

    /**
     * Builds a fresh entity with the constructor arguments in ordinal order. For example, with
     * offset 0 the Title comes from column 7; with offset 4, as when this entity's columns follow
     * four others in a row, Title comes from column 11.
     */
    public LibDocumentInfo readEntity(Cursor cursor, int offset) {
        LibDocumentInfo libDocumentInfo = new LibDocumentInfo(cursor.getString(offset + 0), cursor.getString(offset + 1), cursor.getString(offset + 2), cursor.getString(offset + 3), cursor.getInt(offset + 4), cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), cursor.getInt(offset + 13), cursor.isNull(offset + 14) ? null : Integer.valueOf(cursor.getInt(offset + 14)), cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), cursor.getShort(offset + 17) != 0, cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18));
        
        return libDocumentInfo;
    }

    /**
     * Refreshes an existing instance in place with the same column mapping as the
     * constructor-based overload, so the two must be changed together.
     */
    public void readEntity(Cursor cursor, LibDocumentInfo libDocumentInfo, int offset) {
        libDocumentInfo.setNDID(cursor.getString(offset + 0));
        libDocumentInfo.setNDSID(cursor.getString(offset + 1));
        libDocumentInfo.setDocumentTypeDao(cursor.getString(offset + 2));
        libDocumentInfo.setLanguageDao(cursor.getString(offset + 3));
        libDocumentInfo.setSerialNo(cursor.getInt(offset + 4));
        libDocumentInfo.setOwner(cursor.getString(offset + 5));
        libDocumentInfo.setEdition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        libDocumentInfo.setTitle(cursor.getString(offset + 7));
        libDocumentInfo.setViewTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        libDocumentInfo.setPublisher(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        libDocumentInfo.setPublishDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        libDocumentInfo.setPublishPlace(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        libDocumentInfo.setKeywords(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        libDocumentInfo.setPageCount(cursor.getInt(offset + 13));
        libDocumentInfo.setPrintNumber(cursor.isNull(offset + 14) ? null : Integer.valueOf(cursor.getInt(offset + 14)));
        libDocumentInfo.setISBN10(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        libDocumentInfo.setISBN13(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // IsFullText is read as a short; 0 gives false and any other value gives true.
        libDocumentInfo.setFullText(cursor.getShort(offset + 17) != 0);
        byte[] coverImage = cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18);
        libDocumentInfo.setCoverImageDao(coverImage);
    }

    /**
     * The key is the natural NDID string, so the SQLite rowId from the insert is ignored and the
     * entity's own NDID is returned.
     */
    protected String updateKeyAfterInsert(LibDocumentInfo libDocumentInfo, long rowId) {
        return libDocumentInfo.getNDID();
    }

    public String getKey(LibDocumentInfo libDocumentInfo) {
        // A null entity yields a null key instead of an exception.
        if (libDocumentInfo != null) {
            return libDocumentInfo.getNDID();
        }
        return null;
    }

    /**
     * Reports to AbstractDao that instances can be updated in place, which the three-argument
     * readEntity provides.
     */
    protected boolean isEntityUpdateable() {
        return true;
    }
}
