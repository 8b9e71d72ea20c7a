/*
 * Maps DbStory objects to rows of the Story table for the greenDAO base class AbstractDao, keyed
 * by the long StoryID column. bindValues writes an entity into statement parameters 1 to 3, and
 * both readEntity variants read the same three columns back from a cursor starting at a given
 * offset. After an insert, updateKeyAfterInsert copies the SQLite row id into the entity, so its
 * key matches the stored row.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/*
 * DAO for table "Story".
*/
public class DbStoryDao extends AbstractDao<DbStory, Long> {

    /**
     * Properties of entity {@link DbStory}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal, 0 to 2, is both the cursor offset read in readEntity and one less than the
         * parameter index bound in bindValues, so reordering these breaks the mapping.
         */
        public final static Property StoryId = new Property(0, long.class, "storyId", true, "StoryID");
        public final static Property StoryType = new Property(1, String.class, "storyType", false, "StoryType");
        public final static Property StoryName = new Property(2, String.class, "storyName", false, "StoryName");
    }

    public static final String TABLENAME = "Story";

    public DbStoryDao(DaoConfig config) {
        super(config);
    }
    
    public DbStoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbStory entity) {
        // The statement can be bound again for each entity, so clearing first makes an unbound
        // parameter NULL instead of a value left over from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStoryId());
        stmt.bindString(2, entity.getStoryType());
 
        String storyName = entity.getStoryName();
        // A null name is skipped, and because of clearBindings above, parameter 3 is stored as SQL
        // NULL.
        if (storyName != null) {
            stmt.bindString(3, storyName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so the offset alone locates it, for
        // example offset 4 reads column 4.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbStory readEntity(Cursor cursor, int offset) {
        // Only the name column is checked with isNull, which maps SQL NULL to a Java null; the id
        // and type are read directly.
        DbStory entity = new DbStory( //
            cursor.getLong(offset + 0), // storyId
            cursor.getString(offset + 1), // storyType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // storyName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbStory entity, int offset) {
        // Refreshes an existing instance in place with the same column offsets as the constructor
        // form above.
        entity.setStoryId(cursor.getLong(offset + 0));
        entity.setStoryType(cursor.getString(offset + 1));
        entity.setStoryName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbStory entity, long rowId) {
        // Inserting a story that SQLite stores as row 7 sets storyId to 7 and returns 7 as the
        // key.
        entity.setStoryId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbStory entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getStoryId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base DAO that DbStory objects may be changed in place, as updateKeyAfterInsert
        // does when it writes the row id into storyId.
        return true;
    }
    
}
