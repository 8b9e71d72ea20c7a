/*
 * Stores LibDocumentTag pairs in a two-column SQLite table with no primary key, so the DAO's key
 * type is Void and every key method returns null. Rows are written and read by position: NDID at
 * bind index 1 and cursor offset 0, TagId at bind index 2 and offset 1. Separate indexes on NDID
 * and TagId serve lookups from either side of the pairing.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LibDocumentTag.
 */
public class LibDocumentTagDao extends AbstractDao<LibDocumentTag, Void> {

    public static class Properties {

        public static final Property NDID;
        public static final Property TagId;

        static {
            // Neither property is a primary key, and the schema has no UNIQUE constraint, so the
            // same NDID and TagId pair can be stored more than once.
            NDID = new Property(0, String.class, "NDID", false, "NDID");
            TagId = new Property(1, long.class, "tagId", false, "TagId");
        }
    }

    public static final String TABLENAME = "LibDocumentTag";

    public LibDocumentTagDao(DaoConfig config) {
        super(config);
    }

    public LibDocumentTagDao(DaoConfig config,
            DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LibDocumentTag' (" + //
                "'NDID' TEXT NOT NULL ," + // 0: NDID
                "'TagId' INTEGER NOT NULL );"); // 1: tagId
        // Both indexes take the same IF NOT EXISTS prefix as the table, so a repeated call with
        // ifNotExists true creates nothing new.
        db.execSQL("CREATE INDEX " + constraint + "IDX_LibDocumentTag_NDID ON LibDocumentTag (NDID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_LibDocumentTag_TagId ON LibDocumentTag (TagId);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LibDocumentTag'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LibDocumentTag entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getNDID());
        // TagId is a primitive long, so it is always bound; NDID must be non-null because
        // bindString rejects null.
        stmt.bindLong(2, entity.getTagId());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public LibDocumentTag readEntity(Cursor cursor, int offset) {
        LibDocumentTag entity = new LibDocumentTag( //
            cursor.getString(offset + 0), // NDID
            cursor.getLong(offset + 1) // tagId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LibDocumentTag entity, int offset) {
        entity.setNDID(cursor.getString(offset + 0));
        entity.setTagId(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(LibDocumentTag entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(LibDocumentTag entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
