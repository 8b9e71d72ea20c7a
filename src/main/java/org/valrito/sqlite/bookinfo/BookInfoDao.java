/*
 * Maps BookInfo objects to the BookInfo SQLite table through greenDAO, keyed by the NDSID string.
 * createTable and dropTable manage the schema. bindValues writes an entity into a prepared
 * statement, and the two readEntity methods rebuild one from a cursor. All of them rely on the
 * column order declared in Properties. Because the key is a text column, an insert never takes the
 * SQLite row id as its key.
 */
package org.valrito.sqlite.bookinfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BookInfoDao extends AbstractDao<BookInfo, String> {

    /**
     * Ordinals 0 to 4 fix each column's position: cursor reads use offset plus ordinal, and
     * statement binds use ordinal plus 1.
     */
    public static class Properties {
        public final static Property NDSID = new Property(0, String.class, "NDSID", true, "NDSID");
        public final static Property Language = new Property(1, String.class, "Language", false, "Language");
        public final static Property Title = new Property(2, String.class, "Title", false, "Title");
        public final static Property ViewTitle = new Property(3, String.class, "ViewTitle", false, "ViewTitle");
        public final static Property DocumentCount = new Property(4, Integer.class, "DocumentCount", false, "DocumentCount");
    }
    public static final String TABLENAME = "BookInfo";

    public BookInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public BookInfoDao(DaoConfig config) {
        super(config);
    }
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, creating over an existing table does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BookInfo' (" +
                "'NDSID' TEXT PRIMARY KEY NOT NULL UNIQUE ," +
                "'Language' TEXT NOT NULL ," +
                "'Title' TEXT NOT NULL ," +
                "'ViewTitle' TEXT," +
                "'DocumentCount' INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BookInfo'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, BookInfo entity) {
        // Clearing first makes any optional column skipped below store NULL rather than a value
        // left from an earlier bind.
        statement.clearBindings();
        // NDSID, Language and Title are bound without null checks, matching their NOT NULL
        // columns, so each must be set before an insert or update.
        statement.bindString(1, entity.getNDSID());
        statement.bindString(2, entity.getLanguage());
        statement.bindString(3, entity.getTitle());

        String ViewTitle = entity.getViewTitle();
        if (ViewTitle != null) {
            statement.bindString(4, ViewTitle);
        }

        Integer DocumentCount = entity.getDocumentCount();
        if (DocumentCount != null) {
            statement.bindLong(5, DocumentCount);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read relative to offset, so the same code works when this entity's columns
        // start later in a joined cursor.
        return cursor.getString(offset + 0);
    }    

    @Override
    public BookInfo readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL ViewTitle or DocumentCount as null, where a bare getString
        // or getInt could return a placeholder value.
        BookInfo entity = new BookInfo(
                cursor.getString(offset + 0), // NDSID
                cursor.getString(offset + 1), // Language
                cursor.getString(offset + 2), // Title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ViewTitle
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // DocumentCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookInfo entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor path,
        // instead of allocating a new object.
        entity.setNDSID(cursor.getString(offset + 0));
        entity.setLanguage(cursor.getString(offset + 1));
        entity.setTitle(cursor.getString(offset + 2));
        entity.setViewTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDocumentCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected String updateKeyAfterInsert(BookInfo entity, long rowId) {
        // rowId is ignored because the key is the NDSID the caller supplied, not SQLite's rowid.
        return entity.getNDSID();
    }
    
    @Override
    public String getKey(BookInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getNDSID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
