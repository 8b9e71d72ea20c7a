/*
 * Maps PageDocItem link rows to DbPageDocItem objects for greenDAO, each row holding one page id
 * and one doc item id. With Void as its key type, it has no key to read, fill in after insert or
 * return. Rows are reached only by query, as DbPage.getTopmostSection does when it filters on
 * PageId and orders by DocItemId.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PageDocItem": which doc items each page holds.
 */
public class DbPageDocItemDao extends AbstractDao<DbPageDocItem, Void> {

    /**
     * Properties of entity {@link DbPageDocItem}, in column order.
     */
    public static class Properties {
        public final static Property PageId = new Property(0, long.class, "pageId", false, "PageID");
        public final static Property DocItemId = new Property(1, long.class, "docItemId", false, "DocItemID");
    }

    public static final String TABLENAME = "PageDocItem";

    public DbPageDocItemDao(DaoConfig config) {
        super(config);
    }

    public DbPageDocItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbPageDocItem entity) {
        stmt.clearBindings();
        // Bound in the order the Properties list the columns: PageID goes to parameter 1 and
        // DocItemID to parameter 2.
        stmt.bindLong(1, entity.getPageId());
        stmt.bindLong(2, entity.getDocItemId());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No single column serves as the key, so this returns null for every row and never reads
        // the cursor.
        return null;
    }

    @Override
    public DbPageDocItem readEntity(Cursor cursor, int offset) {
        return new DbPageDocItem(
                cursor.getLong(offset + 0), // pageId
                cursor.getLong(offset + 1) // docItemId
        );
    }

    @Override
    public void readEntity(Cursor cursor, DbPageDocItem entity, int offset) {
        entity.setPageId(cursor.getLong(offset + 0));
        entity.setDocItemId(cursor.getLong(offset + 1));
    }

    @Override
    protected Void updateKeyAfterInsert(DbPageDocItem entity, long rowId) {
        // The table has no single-column key.
        return null;
    }

    @Override
    public Void getKey(DbPageDocItem entity) {
        // Returns null for every entity, matching readKey.
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
