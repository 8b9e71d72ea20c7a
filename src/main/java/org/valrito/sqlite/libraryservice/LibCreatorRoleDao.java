/*
 * Maps LibCreatorRole objects to the LibCreatorRole table, whose numeric roleId key is assigned by
 * SQLite and whose RoleName values must be unique. A new role with a null id leaves parameter 1
 * unbound in bindValues, so SQLite picks the key, which updateKeyAfterInsert then copies into the
 * entity. LibCreator.getRoles reads this table through queryRaw, matching its RoleID against
 * LibDocumentCreator rows.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/*
 * DAO for table "LibCreatorRole".
 */
public class LibCreatorRoleDao extends AbstractDao<LibCreatorRole, Long> {

    /**
     * Properties of entity {@link LibCreatorRole}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key uses the object type Long so a role can carry a null id before its first insert;
         * its column is roleId while the field is named id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "roleId");
        public final static Property RoleName = new Property(1, String.class, "roleName", false, "RoleName");
    }

    public static final String TABLENAME = "LibCreatorRole";

    public LibCreatorRoleDao(DaoConfig config) {
        super(config);
    }

    public LibCreatorRoleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, and inserting a
        // second role with an existing RoleName fails on the UNIQUE constraint.
        db.execSQL("CREATE TABLE " + constraint + "'LibCreatorRole' (" + //
                "'roleId' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'RoleName' TEXT NOT NULL UNIQUE );"); // 1: roleName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table, with no separate index to drop since createTable makes none.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LibCreatorRole'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LibCreatorRole entity) {
        // Clearing is what turns a skipped id into NULL for the insert.
        stmt.clearBindings();

        // With roles 1 and 2 already stored, a new role with a null id binds NULL here and SQLite
        // gives it id 3.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getRoleName());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key null-aware, matching the nullable Long key type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LibCreatorRole readEntity(Cursor cursor, int offset) {
        // Builds a role from the id, or null for SQL NULL, and the name columns at offset and
        // offset+1.
        LibCreatorRole entity = new LibCreatorRole( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1) // roleName
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LibCreatorRole entity, int offset) {
        // Refresh form overwriting id and name of an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoleName(cursor.getString(offset + 1));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LibCreatorRole entity, long rowId) {
        // Writes the SQLite row id, such as 3 in the example above, back into the role so later
        // updates address the right row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LibCreatorRole entity) {
        // A null entity yields a null key, and a role not yet inserted can also return a null id.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Entities may be changed in place, which updateKeyAfterInsert depends on to store the new
        // id.
        return true;
    }

}
