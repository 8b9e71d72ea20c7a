/*
 * Maps DbDocumentCreator to the DocumentCreator table for greenDAO with the key type Void:
 * readKey, getKey and updateKeyAfterInsert all return null, so rows are found through query
 * builders, as DbDocument does by role and by the IsMain flag.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DbDocumentCreatorDao extends AbstractDao<DbDocumentCreator, Void> {

    public static class Properties {
        public final static Property NAID = new Property(0, String.class, "NAID", false, "NAID");
        public final static Property Role = new Property(1, String.class, "role", false, "Role");
        /**
         * Stored in the IsMain column as 1 or 0, which is why DbDocument filters with Main.eq(1).
         */
        public final static Property Main = new Property(2, boolean.class, "main", false, "IsMain");
    }

    public static final String TABLENAME = "DocumentCreator";

    public DbDocumentCreatorDao(DaoConfig config) {
        super(config);
    }
    
    public DbDocumentCreatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbDocumentCreator entity) {
        stmt.clearBindings();
        // bindString throws on null in Android, so NAID and role must be set before a write.
        stmt.bindString(1, entity.getNAID());
        stmt.bindString(2, entity.getRole());
        stmt.bindLong(3, entity.getMain() ? 1L: 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public DbDocumentCreator readEntity(Cursor cursor, int offset) {
        DbDocumentCreator entity = new DbDocumentCreator(
            cursor.getString(offset + 0),
            cursor.getString(offset + 1),
            cursor.getShort(offset + 2) != 0
        );
        return entity;
    }
     

    @Override
    public void readEntity(Cursor cursor, DbDocumentCreator entity, int offset) {
        entity.setNAID(cursor.getString(offset + 0));
        entity.setRole(cursor.getString(offset + 1));
        entity.setMain(cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected Void updateKeyAfterInsert(DbDocumentCreator entity, long rowId) {
        // The row id of an insert is discarded since the entity has no key field.
        return null;
    }

    @Override
    public Void getKey(DbDocumentCreator entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
