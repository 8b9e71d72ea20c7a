/*
 * Maps DbBookmark to the Bookmark table, keyed by a long row id. bindValues and the two readEntity
 * methods follow the column order in Properties. updateKeyAfterInsert copies the row id that
 * SQLite assigns back into the entity, which keeps the object and its row linked.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DbBookmarkDao extends AbstractDao<DbBookmark, Long> {

    /**
     * Field names differ from column names; for example, bookmarkId is stored in column
     * BookmarkID. The ordinals fix column positions for reads (offset plus ordinal) and binds
     * (ordinal plus 1).
     */
    public static class Properties {
        public final static Property BookmarkId = new Property(0, long.class, "bookmarkId", true, "BookmarkID");
        public final static Property PageId = new Property(1, long.class, "pageId", false, "PageID");
        public final static Property CreationTime = new Property(2, String.class, "creationTime", false, "CreationTime");
        public final static Property AccessTime = new Property(3, String.class, "accessTime", false, "AccessTime");
    }

    public static final String TABLENAME = "Bookmark";

    public DbBookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public DbBookmarkDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbBookmark entity) {
        // Clearing first leaves any column skipped below NULL rather than holding a value from an
        // earlier bind.
        stmt.clearBindings();
        // bookmarkId is a primitive. A bookmark that was never saved has 0 and binds NULL, so
        // the database assigns the row id.
        long BookmarkId = entity.getBookmarkId();
        if (BookmarkId != 0) {
            stmt.bindLong(1, BookmarkId);
        }
        // pageId is a primitive long, so it is always bound; an unset page is stored as 0.
        stmt.bindLong(2, entity.getPageId());

        // A null timestamp is left unbound and so stored as NULL.
        String CreationTime = entity.getCreationTime();
        if (CreationTime != null) {
            stmt.bindString(3, CreationTime);
        }

        String AccessTime = entity.getAccessTime();
        if (AccessTime != null) {
            stmt.bindString(4, AccessTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is read with getLong, and the entity's id is a primitive, so this key is
        // never null.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DbBookmark readEntity(Cursor cursor, int offset) {
        // Only the two text columns are null-checked; the two long columns are read directly.
        DbBookmark entity = new DbBookmark(
                cursor.getLong(offset + 0), // BookmarkId
                cursor.getLong(offset + 1), // PageId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CreationTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // AccessTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbBookmark entity, int offset) {
        // Refills an existing instance field by field, in the same column order as the constructor
        // path.
        entity.setBookmarkId(cursor.getLong(offset + 0));
        entity.setPageId(cursor.getLong(offset + 1));
        entity.setCreationTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccessTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DbBookmark entity, long rowId) {
        // Example: an insert to which SQLite gives rowid 42 sets bookmarkId to 42 and returns 42
        // as the key.
        entity.setBookmarkId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbBookmark entity) {
        // A null entity gives a null key. Otherwise the primitive id is boxed, which is 0 for a
        // bookmark that was never inserted.
        if (entity != null) {
            return entity.getBookmarkId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
