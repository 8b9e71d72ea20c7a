/*
 * Maps PageLayout rows to DbPageLayout objects for greenDAO. bindValues writes the id and start
 * number in column order, and readEntity reads them back from a cursor at an offset. The key
 * methods use PageLayoutID as the primary key, which is how DbPage.getNumber loads a page's layout
 * by id.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PageLayout": the page numbering layouts, keyed by PageLayoutID.
 */
public class DbPageLayoutDao extends AbstractDao<DbPageLayout, Long> {

    /**
     * Properties of entity {@link DbPageLayout}, in column order.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the key flag make PageLayoutID the key that a load by id looks up.
         */
        public final static Property PageLayoutId = new Property(0, long.class, "pageLayoutId", true, "PageLayoutID");
        public final static Property StartPageNumber = new Property(1, int.class, "startPageNumber", false, "StartPageNumber");
    }

    public static final String TABLENAME = "PageLayout";

    public DbPageLayoutDao(DaoConfig config) {
        super(config);
    }

    public DbPageLayoutDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbPageLayout entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPageLayoutId());
        // startPageNumber is an int widened to long for binding; readEntity narrows it back with
        // getInt.
        stmt.bindLong(2, entity.getStartPageNumber());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public DbPageLayout readEntity(Cursor cursor, int offset) {
        return new DbPageLayout(
                cursor.getLong(offset + 0), // pageLayoutId
                cursor.getInt(offset + 1) // startPageNumber
        );
    }

    @Override
    public void readEntity(Cursor cursor, DbPageLayout entity, int offset) {
        entity.setPageLayoutId(cursor.getLong(offset + 0));
        entity.setStartPageNumber(cursor.getInt(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(DbPageLayout entity, long rowId) {
        // After an insert, the SQLite row id is stored as the layout's id and returned as its key.
        entity.setPageLayoutId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbPageLayout entity) {
        if (entity != null) {
            return entity.getPageLayoutId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
