/*
 * Maps LibDocumentCreator objects to rows of the LibDocumentCreator table through greenDAO's
 * AbstractDao, keyed by the Long id stored in DocumentCreatorId. Properties lists the six columns
 * in order, and each ordinal is both the cursor offset in readKey and readEntity and, plus one,
 * the bind index in bindValues. createTable must run before any insert or query; it builds indexes
 * on NDID, NAID and RoleId, the columns LibDocumentInfo filters on. After an insert with no id,
 * updateKeyAfterInsert copies the new row id back into the entity.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table {@link LibDocumentCreator}.
 */

public class LibDocumentCreatorDao extends AbstractDao<LibDocumentCreator, Long> {

    /**
     * Properties of entity LibDocumentCreator.
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
     /**
      * The ordinals 0 to 5 must stay in step with the column order in createTable and the offsets
      * in readEntity; the query builders in LibDocumentInfo use these Property objects.
      */
     public final static Property Id= new Property(0, Long.class, "id", true, "DocumentCreatorId");
     public final static Property NDID= new Property(1, String.class, "NDID", false, "NDID");
     public final static Property NAID= new Property(2, String.class, "NAID", false, "NAID");
     public final static Property RoleId= new Property(3, long.class, "roleId", false, "RoleId");
     /**
      * The entity field is main, but the column is IsMain, so queries must go through this
      * Property rather than a literal column name.
      */
     public final static Property Main= new Property(4, Boolean.class, "main", false, "IsMain");
     public final static Property ByUser= new Property(5, boolean.class, "byUser", false, "byUser");
    }
    public static final String TABLENAME = "LibDocumentCreator";

    public LibDocumentCreatorDao(DaoConfig config) {
        super(config);
    }

    public LibDocumentCreatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to each index, so a repeated call with
        // ifNotExists true leaves existing objects untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NDID, NAID, RoleId and byUser are declared NOT NULL, so an entity needs NDID and NAID
        // set before it is inserted; only IsMain accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'LibDocumentCreator' (" +
                "'DocumentCreatorId' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NDID' TEXT NOT NULL ," + // 1: NDID
                "'NAID' TEXT NOT NULL ," + // 2: NAID
                "'RoleId' INTEGER NOT NULL ," + // 3: roleId
                "'IsMain' INTEGER," + // 4: main
                "'byUser' INTEGER NOT NULL );"); // 5: byUser
        // These indexes back the lookups by NDID, NAID and RoleId that LibDocumentInfo runs for
        // every creator query.
        db.execSQL("CREATE INDEX " + constraint + "IDX_LibDocumentCreator_NDID ON LibDocumentCreator" +
                " (NDID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_LibDocumentCreator_NAID ON LibDocumentCreator" +
                " (NAID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_LibDocumentCreator_RoleId ON LibDocumentCreator" +
                " (RoleId);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LibDocumentCreator'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LibDocumentCreator entity) {
        // Clearing first matters because id and main are bound only when non-null; any parameter
        // left unbound is NULL, not a value kept from the previous entity.
        stmt.clearBindings();

        // A null id stays unbound, so SQLite's AUTOINCREMENT assigns the key. For example, an
        // entity (null, "d1", "a1", 3, true, false) binds 2="d1", 3="a1", 4=3, 5=1 and 6=0.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getNDID());
        stmt.bindString(3, entity.getNAID());
        stmt.bindLong(4, entity.getRoleId());

        Boolean main = entity.getMain();
        if (main != null) {
            // Booleans are stored as 1 or 0 in INTEGER columns, and readEntity turns them back
            // with getShort != 0.
            stmt.bindLong(5, main ? 1L: 0L);
        }
        stmt.bindLong(6, entity.getByUser() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LibDocumentCreator readEntity(Cursor cursor, int offset) {
        LibDocumentCreator entity = new LibDocumentCreator(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // NDID
            cursor.getString(offset + 2), // NAID
            cursor.getLong(offset + 3), // roleId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // main
            cursor.getShort(offset + 5) != 0 // byUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LibDocumentCreator entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructing
        // readEntity above; both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNDID(cursor.getString(offset + 1));
        entity.setNAID(cursor.getString(offset + 2));
        entity.setRoleId(cursor.getLong(offset + 3));
        entity.setMain(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setByUser(cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LibDocumentCreator entity, long rowId) {
        // Writes the row id from SQLite back into the entity, so a later update or delete of the
        // same object hits the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LibDocumentCreator entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on these rows.
        return true;
    }
    
}
