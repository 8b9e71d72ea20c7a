/*
 * Maps DbTableOfContent objects to the TableOfContent table through greenDAO, keyed by the long
 * TableOfContentID column. The Properties constants are used by DbTableOfContent itself: getParent
 * matches TableOfContentId against its parentId, while childCount and children match ParentId
 * against its own id and sort by TableOfContentId. bindValues writes all seven columns into
 * statement parameters 1 to 7, the two readEntity variants read them back from cursor offset+0 to
 * offset+6, and updateKeyAfterInsert copies the new row id into the entity.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/*
 * DAO for table "TableOfContent".
 */
public class DbTableOfContentDao extends AbstractDao<DbTableOfContent, Long> {

    /**
     * Properties of entity {@link DbTableOfContent}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, and every ordinal here equals the cursor offset used by
         * readEntity and is one less than the bind index used in bindValues.
         */
        public final static Property TableOfContentId = new Property(0, long.class, "tableOfContentId", true,
                "TableOfContentID");
        public final static Property DocItemId = new Property(1, long.class, "docItemId", false, "DocItemID");
        public final static Property Title = new Property(2, String.class, "title", false, "Title");
        /**
         * Parent links are stored as plain ids, so the tree is rebuilt by queries: an entry's
         * children are the rows whose ParentID equals its TableOfContentID.
         */
        public final static Property ParentId = new Property(3, long.class, "parentId", false, "ParentID");
        public final static Property LevelNo = new Property(4, int.class, "levelNo", false, "LevelNo");
        /**
         * Start and end offsets become the bounds of the DbRange built in
         * DbTableOfContent.getReference, resolved against the row named by DocItemID.
         */
        public final static Property StartOffsetInItem = new Property(5, int.class, "startOffsetInItem", false,
                "StartOffsetInItem");
        public final static Property EndOffsetInItem = new Property(6, int.class, "endOffsetInItem", false,
                "EndOffsetInItem");
    }

    public static final String TABLENAME = "TableOfContent";

    public DbTableOfContentDao(DaoConfig config) {
        super(config);
    }

    public DbTableOfContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbTableOfContent entity) {
        // Clearing first keeps the reused statement from carrying values over, although every one
        // of the seven parameters is bound below on each call.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTableOfContentId());
        stmt.bindLong(2, entity.getDocItemId());
        stmt.bindString(3, entity.getTitle());
        stmt.bindLong(4, entity.getParentId());
        // The int level and offset fields widen to long for bindLong, so no value is lost.
        stmt.bindLong(5, entity.getLevelNo());
        stmt.bindLong(6, entity.getStartOffsetInItem());
        stmt.bindLong(7, entity.getEndOffsetInItem());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DbTableOfContent readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, so column 3 becomes parentId and column 4
        // becomes levelNo.
        DbTableOfContent entity = new DbTableOfContent( //
                cursor.getLong(offset + 0), // tableOfContentId
                cursor.getLong(offset + 1), // docItemId
                cursor.getString(offset + 2), // title
                cursor.getLong(offset + 3), // parentId
                cursor.getInt(offset + 4), // levelNo
                cursor.getInt(offset + 5), // startOffsetInItem
                cursor.getInt(offset + 6) // endOffsetInItem
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbTableOfContent entity, int offset) {
        // Overwrites all seven fields of an existing instance, using the same offsets as the
        // constructor form.
        entity.setTableOfContentId(cursor.getLong(offset + 0));
        entity.setDocItemId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.getString(offset + 2));
        entity.setParentId(cursor.getLong(offset + 3));
        entity.setLevelNo(cursor.getInt(offset + 4));
        entity.setStartOffsetInItem(cursor.getInt(offset + 5));
        entity.setEndOffsetInItem(cursor.getInt(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbTableOfContent entity, long rowId) {
        // The row id SQLite assigned becomes tableOfContentId, the id that later children rows
        // must hold in their ParentID column.
        entity.setTableOfContentId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DbTableOfContent entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getTableOfContentId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows the base DAO to change entities in place, which updateKeyAfterInsert does above.
        return true;
    }

}
