/*
 * Maps LibDocumentSeries entities to a SQLite table of the same name through greenDAO's
 * AbstractDao, keyed by the text column NDSID instead of the SQLite row id. Four places share one
 * column order: the Properties ordinals, the CREATE TABLE statement, the 1-based indexes in
 * bindValues and the 0-based cursor offsets in both readEntity methods. All four must change
 * together. createTable also builds an index on Language.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LibDocumentSeries.
 */
public class LibDocumentSeriesDao extends AbstractDao<LibDocumentSeries, String> {

    /**
     * Column metadata for queries; the first argument is the column position, and only NDSID is
     * flagged as the primary key.
     */
    public static class Properties {

        public static final Property NDSID;
        public static final Property Language;
        public static final Property Title;
        public static final Property ViewTitle;
        public static final Property DocumentCount;

        static {
            NDSID = new Property(0, String.class, "NDSID", true, "NDSID");
            Language = new Property(1, String.class, "language", false, "Language");
            Title = new Property(2, String.class, "title", false, "Title");
            ViewTitle = new Property(3, String.class, "viewTitle ", false, "ViewTitle");
            DocumentCount = new Property(4, Integer.class, "documentCount", false, "DocumentCount");
        }

        public Properties() {
        }
    }

    public static final String TABLENAME = "LibDocumentSeries";

    public LibDocumentSeriesDao(DaoConfig config) {
        super(config);
    }

    public LibDocumentSeriesDao(DaoConfig config,
            DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One prefix guards both the table and its index, so calling again with true does nothing,
        // while calling again with false fails on the existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint
                + "'LibDocumentSeries' (" + //
                "'NDSID' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: NDSID
                "'Language' TEXT NOT NULL ," + // 1: language
                "'Title' TEXT NOT NULL ," + // 2: title
                "'ViewTitle' TEXT," + // 3: viewTitle
                "'DocumentCount' INTEGER);"); // 4: documentCount
        db.execSQL("CREATE INDEX " +
                constraint + "IDX_LibDocumentSeries_Language ON LibDocumentSeries (Language);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LibDocumentSeries'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LibDocumentSeries entity) {
        // Slots 4 and 5 are bound only when non-null, so clearing first keeps a value from an
        // earlier bind from being written in place of NULL.
        stmt.clearBindings();

        // NDSID, Language and Title are bound without null checks, matching their NOT NULL
        // columns; bindString rejects null, so these must be set before saving.
        stmt.bindString(1, entity.getNDSID());
        stmt.bindString(2, entity.getLanguageDao());
        stmt.bindString(3, entity.getTitle());
 
        String viewTitle = entity.getViewTitle();
        if (viewTitle != null) {
            stmt.bindString(4, viewTitle);
        }
 
        Integer documentCount = entity.getDocumentCount();
        if (documentCount != null) {
            stmt.bindLong(5, documentCount);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway into a wider cursor, with NDSID
        // first.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LibDocumentSeries readEntity(Cursor cursor, int offset) {
        LibDocumentSeries entity = new LibDocumentSeries( //
            cursor.getString(offset + 0), // NDSID
            cursor.getString(offset + 1), // language
            cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // viewTitle
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // documentCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LibDocumentSeries entity, int offset) {
        entity.setNDSID(cursor.getString(offset + 0));
        entity.setLanguageDao(cursor.getString(offset + 1));
        entity.setTitle(cursor.getString(offset + 2));
        entity.setViewTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDocumentCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LibDocumentSeries entity, long rowId) {
        // The key is NDSID, so the rowId from the insert is ignored and the entity's own value is
        // kept.
        return entity.getNDSID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LibDocumentSeries entity) {
        if(entity != null) {
            return entity.getNDSID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
