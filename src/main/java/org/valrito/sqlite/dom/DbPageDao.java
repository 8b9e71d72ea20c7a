/*
 * Maps Page rows to DbPage objects and back for greenDAO. bindValues writes an entity's three
 * fields into a prepared statement in column order, and the readEntity pair reads them from a
 * cursor starting at a column offset. The key methods tie PageID to the entity so that loads can
 * find a page and inserts can fill in its id. DbPage.getNumber and getTopmostSection build their
 * queries on this DAO's Properties.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Page": the printed pages, keyed by PageID.
 */
public class DbPageDao extends AbstractDao<DbPage, Long> {

    /**
     * Properties of entity {@link DbPage}, in column order.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match the first column read and bound below; the true flag marks PageID
         * as the primary key.
         */
        public final static Property PageId = new Property(0, long.class, "pageId", true, "PageID");
        public final static Property PageIndex = new Property(1, int.class, "pageIndex", false, "PageIndex");
        public final static Property PageLayoutId = new Property(2, long.class, "pageLayoutId", false, "PageLayoutID");
    }

    public static final String TABLENAME = "Page";

    public DbPageDao(DaoConfig config) {
        super(config);
    }

    public DbPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbPage entity) {
        stmt.clearBindings();
        // Statement parameters count from 1, while Property ordinals and cursor offsets count from
        // 0, so PageID binds to parameter 1.
        stmt.bindLong(1, entity.getPageId());
        stmt.bindLong(2, entity.getPageIndex());
        stmt.bindLong(3, entity.getPageLayoutId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 past offset; offset is above zero when the page's columns follow
        // others in a joined query.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DbPage readEntity(Cursor cursor, int offset) {
        return new DbPage(
                cursor.getLong(offset + 0), // pageId
                cursor.getInt(offset + 1), // pageIndex
                cursor.getLong(offset + 2) // pageLayoutId
        );
    }

    @Override
    public void readEntity(Cursor cursor, DbPage entity, int offset) {
        entity.setPageId(cursor.getLong(offset + 0));
        entity.setPageIndex(cursor.getInt(offset + 1));
        entity.setPageLayoutId(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(DbPage entity, long rowId) {
        // The row id SQLite returns after an insert is written back into the entity as its pageId.
        entity.setPageId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbPage entity) {
        if (entity != null) {
            return entity.getPageId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
