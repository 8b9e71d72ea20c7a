/*
 * Maps DbDocument objects to and from rows of the Document table through greenDAO's AbstractDao.
 * Each Properties constant fixes a field's ordinal and its column name. bindValues writes ordinal
 * n into statement parameter n+1, and both readEntity methods read it back at offset plus n. These
 * three places must keep the same order, or values land in the wrong fields. The key type is Void,
 * so the DAO never reads or assigns a key for a row.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Document".
*/
public class DbDocumentDao extends AbstractDao<DbDocument, Void> {

    /**
     * Column descriptors in table order. The first argument is the ordinal that bindValues and
     * readEntity depend on, the fourth marks a primary key and is false for all 24 entries, and
     * the last is the SQL column name.
     */
    public static class Properties {
    	public final static Property NDID = new Property(0,
    			String.class, "NDID", false, "NDID");
    	public final static Property NDSID = new Property(1,
    			String.class, "NDSID", false, "NDSID");
    	/**
    	 * The field is documentTypeDao but the column is DocumentType, and LanguageDao and
    	 * CoverImageDao differ from their columns the same way. Conditions built from these
    	 * constants use the column names, not the field names.
    	 */
    	public final static Property DocumentTypeDao = new Property(2,
    			String.class, "documentTypeDao", false, "DocumentType");
    	public final static Property DocumentNo = new Property(3,
    			int.class, "documentNo", false, "DocumentNo");
    	public final static Property LanguageDao = new Property(4,
    			String.class, "languageDao", false, "Language");
    	public final static Property Subjects = new Property(5,
    			String.class, "subjects", false, "Subjects");
    	public final static Property Edition = new Property(6,
    			String.class, "edition", false, "Edition");
    	public final static Property Owner = new Property(7,
    			String.class, "owner", false, "Owner");
    	public final static Property Title = new Property(8,
    			String.class, "title", false, "Title");
    	public final static Property ViewTitle = new Property(9,
    			String.class, "viewTitle", false, "ViewTitle");
    	public final static Property Publisher = new Property(10,
    			String.class, "publisher", false, "Publisher");
    	public final static Property PublishDate = new Property(11,
    			String.class, "publishDate", false, "PublishDate");
    	public final static Property PublishPlace = new Property(12,
    			String.class, "publishPlace", false, "PublishPlace");
    	public final static Property Keywords = new Property(13,
    			String.class, "keywords", false, "Keywords");
    	public final static Property PagesNumber = new Property(14,
    			int.class, "pagesNumber", false, "PagesNumber");
    	/**
    	 * PrintNumber is the only numeric descriptor typed as the wrapper Integer, so it alone
    	 * among the numbers can hold null. DocumentNo and PagesNumber use int.
    	 */
    	public final static Property PrintNumber = new Property(15,
    			Integer.class, "printNumber", false, "PrintNumber");
    	public final static Property BookSize = new Property(16,
    			String.class, "bookSize", false, "BookSize");
    	public final static Property BookWeight = new Property(17,
    			String.class, "bookWeight", false, "BookWeight");
    	public final static Property ISBN10 = new Property(18,
    			String.class, "ISBN10", false, "ISBN10");
    	public final static Property ISBN13 = new Property(19,
    			String.class, "ISBN13", false, "ISBN13");
    	public final static Property Congress = new Property(20,
    			String.class, "congress", false, "Congress");
    	public final static Property NextID = new Property(21,
    			String.class, "nextID", false, "NextID");
    	/**
    	 * The value is stored in the column IsFullText as 1 or 0, because SQLite has no boolean
    	 * column type. readEntity turns it back into a boolean with a non-zero test.
    	 */
    	public final static Property FullText = new Property(22,
    			boolean.class, "fullText", false, "IsFullText");
    	public final static Property CoverImageDao = new Property(23,
    			byte[].class, "coverImageDao", false, "CoverImage");
    }

    /**
     * Table name; the column names used for it are the last argument of each
     * Properties entry.
     */
    public static final String TABLENAME = "Document";

    public DbDocumentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Like the constructor above, but it also passes the DaoSession to AbstractDao.
     */
    public DbDocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbDocument entity) {
        // clearBindings resets every parameter to NULL, so an optional field skipped below is
        // stored as NULL. Without it, a reused statement would keep the value bound for the
        // previous entity.
        stmt.clearBindings();
        // NDID, NDSID, document type, language, owner and title are bound without a null check.
        // Android's bindString rejects null, so these getters must return non-null values before
        // an insert.
        stmt.bindString(1, entity.getNDID());
        stmt.bindString(2, entity.getNDSID());
        stmt.bindString(3, entity.getDocumentTypeDao());
        stmt.bindLong(4, entity.getDocumentNo());
        stmt.bindString(5, entity.getLanguageDao());
 
        // Each optional text field follows one pattern: it is bound only when non-null, and an
        // unbound parameter is NULL. For example, a null subjects leaves parameter 6 as NULL, and
        // readEntity then finds isNull true at offset 5 and returns null.
        String subjects = entity.getSubjects();
        if (subjects != null) {
            stmt.bindString(6, subjects);
        }
 
        String edition = entity.getEdition();
        if (edition != null) {
            stmt.bindString(7, edition);
        }
        stmt.bindString(8, entity.getOwner());
        stmt.bindString(9, entity.getTitle());
 
        String viewTitle = entity.getViewTitle();
        if (viewTitle != null) {
            stmt.bindString(10, viewTitle);
        }
 
        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(11, publisher);
        }
 
        String publishDate = entity.getPublishDate();
        if (publishDate != null) {
            stmt.bindString(12, publishDate);
        }
 
        String publishPlace = entity.getPublishPlace();
        if (publishPlace != null) {
            stmt.bindString(13, publishPlace);
        }
 
        String keywords = entity.getKeywords();
        if (keywords != null) {
            stmt.bindString(14, keywords);
        }
        // Bound unconditionally, matching the int type declared for PagesNumber.
        stmt.bindLong(15, entity.getPagesNumber());
 
        // The Integer is unboxed for bindLong, and unboxing a null would throw; the check avoids
        // that and leaves parameter 16 as NULL.
        Integer printNumber = entity.getPrintNumber();
        if (printNumber != null) {
            stmt.bindLong(16, printNumber);
        }
 
        String bookSize = entity.getBookSize();
        if (bookSize != null) {
            stmt.bindString(17, bookSize);
        }
 
        String bookWeight = entity.getBookWeight();
        if (bookWeight != null) {
            stmt.bindString(18, bookWeight);
        }
 
        String ISBN10 = entity.getISBN10();
        if (ISBN10 != null) {
            stmt.bindString(19, ISBN10);
        }
 
        String ISBN13 = entity.getISBN13();
        if (ISBN13 != null) {
            stmt.bindString(20, ISBN13);
        }
 
        String congress = entity.getCongress();
        if (congress != null) {
            stmt.bindString(21, congress);
        }
 
        String nextID = entity.getNextID();
        if (nextID != null) {
            stmt.bindString(22, nextID);
        }
        // true is stored as 1L and false as 0L at parameter 23, which is ordinal 22.
        stmt.bindLong(23, entity.getFullText() ? 1L: 0L);
 
        byte[] coverImageDao = entity.getCoverImageDao();
        if (coverImageDao != null) {
            stmt.bindBlob(24, coverImageDao);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Document has no key column, so there is nothing to read; null is the only Void value.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DbDocument readEntity(Cursor cursor, int offset) {
        // Builds a new entity; the argument order must match DbDocument's constructor parameters.
        // offset is where this table's columns begin in the cursor row. Nullable columns are
        // tested with isNull first, so a NULL comes back as null rather than a cursor default.
        // fullText is true for any non-zero stored value: 1 gives true and 0 gives false.
        DbDocument entity = new DbDocument( //
            cursor.getString(offset + 0), // NDID
            cursor.getString(offset + 1), // NDSID
            cursor.getString(offset + 2), // documentTypeDao
            cursor.getInt(offset + 3), // documentNo
            cursor.getString(offset + 4), // languageDao
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subjects
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // edition
            cursor.getString(offset + 7), // owner
            cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // viewTitle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // publisher
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // publishDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // publishPlace
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // keywords
            cursor.getInt(offset + 14), // pagesNumber
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // printNumber
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bookSize
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // bookWeight
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // ISBN10
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ISBN13
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // congress
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // nextID
            cursor.getShort(offset + 22) != 0, // fullText
            cursor.isNull(offset + 23) ? null : cursor.getBlob(offset + 23) // coverImageDao
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbDocument entity, int offset) {
        // Refills an existing entity in place, using the same column-to-field mapping as the
        // constructor path above. When a column is added, both methods must change together.
        entity.setNDID(cursor.getString(offset + 0));
        entity.setNDSID(cursor.getString(offset + 1));
        entity.setDocumentTypeDao(cursor.getString(offset + 2));
        entity.setDocumentNo(cursor.getInt(offset + 3));
        entity.setLanguageDao(cursor.getString(offset + 4));
        entity.setSubjects(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEdition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOwner(cursor.getString(offset + 7));
        entity.setTitle(cursor.getString(offset + 8));
        entity.setViewTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPublisher(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPublishDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPublishPlace(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setKeywords(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPagesNumber(cursor.getInt(offset + 14));
        entity.setPrintNumber(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setBookSize(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBookWeight(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setISBN10(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setISBN13(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCongress(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setNextID(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFullText(cursor.getShort(offset + 22) != 0);
        entity.setCoverImageDao(cursor.isNull(offset + 23) ? null : cursor.getBlob(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(DbDocument entity, long rowId) {
        // Returning null leaves the entity as it was; the SQLite row id from the insert is not
        // stored on a DbDocument.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DbDocument entity) {
        // Always null, because the Void key type gives a DbDocument no key value.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
