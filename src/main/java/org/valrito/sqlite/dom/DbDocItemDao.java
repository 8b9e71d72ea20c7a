/*
 * Maps DbDocItem to the DocItem table for greenDAO: Properties fixes each column's ordinal,
 * bindValues writes an entity in that order, and the two readEntity variants read it back at the
 * same offsets. docItemId is the primary key and is set from the row id after an insert.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DbDocItemDao extends AbstractDao<DbDocItem, Long> {

    public static class Properties {
        /**
         * Ordinals 0 to 4 are the cursor offsets used by readKey and readEntity; only DocItemID is
         * flagged as the primary key.
         */
        public final static Property DocItemId = new Property(0, Long.TYPE, "docItemId", true, "DocItemID");
        public final static Property SectionId = new Property(1, Long.TYPE, "sectionId", false, "SectionID");
        public final static Property StoryId = new Property(2, Long.TYPE, "storyId", false, "StoryID");
        public final static Property ItemId = new Property(3, String.class, "itemId", false, "ItemID");
        public final static Property ItemContext = new Property(4, String.class, "itemContext", false, "ItemContext");
    }

    public static final String TABLENAME = "DocItem";

    public DbDocItemDao(DaoConfig config) {
        super(config);
    }
    
    public DbDocItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Bind indices are 1-based and follow the column order of Properties: ID,
     * section, story, item ID, context.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbDocItem entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDocItemId());
        stmt.bindLong(2, entity.getSectionId());
        stmt.bindLong(3, entity.getStoryId());
        // Android's bindString throws on a null value, so itemId and itemContext must be set
        // before an insert or update.
        stmt.bindString(4, entity.getItemId());
        stmt.bindString(5, entity.getItemContext());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public DbDocItem readEntity(Cursor cursor, int offset) {
        DbDocItem entity = new DbDocItem(
            cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getString(offset + 3),
            cursor.getString(offset + 4)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbDocItem entity, int offset) {
        // Unlike the constructor used by the other readEntity, this stores the context column as
        // read, without decryptString.
        entity.setDocItemId(cursor.getLong(offset + 0));
        entity.setSectionId(cursor.getLong(offset + 1));
        entity.setStoryId(cursor.getLong(offset + 2));
        entity.setItemId(cursor.getString(offset + 3));
        entity.setItemContext(cursor.getString(offset + 4));
    }
    
    @Override
    protected Long updateKeyAfterInsert(DbDocItem entity, long rowId) {
        // Copies SQLite's row id into the entity so later getKey calls return it.
        entity.setDocItemId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbDocItem entity) {
        if(entity != null) {
            return entity.getDocItemId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
