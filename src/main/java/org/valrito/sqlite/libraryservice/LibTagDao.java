/*
 * Maps LibTag rows to LibTag objects for greenDAO and owns the table's SQL. DaoMaster calls
 * createTable and dropTable, and the other methods bind and read the id, tag name and last use
 * time in column order. The id is a boxed Long, so a new tag can be inserted without one and
 * receive its row id afterwards through updateKeyAfterInsert.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table LibTag, keyed by the TagId row id.
 */
public class LibTagDao extends AbstractDao<LibTag, Long> {

    /**
     * Properties of entity {@link LibTag}, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "TagId");
        public final static Property TagName = new Property(1, String.class, "tagName", false, "TagName");
        public final static Property LastUseTime = new Property(2, String.class, "lastUseTime", false, "LastUseTime");
    }

    public static final String TABLENAME = "LibTag";

    public LibTagDao(DaoConfig config) {
        super(config);
    }

    public LibTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TagId is an AUTOINCREMENT primary key, and TagName must be present and unique, so
        // inserting a name that is already in the table fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'LibTag' (" +
                "'TagId' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TagName' TEXT NOT NULL UNIQUE ," + // 1: tagName
                "'LastUseTime' TEXT);"); // 2: lastUseTime
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LibTag'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LibTag entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 cleared, so SQLite assigns the next TagId; an id that is
        // set is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the column is NOT NULL: a tag must have a name before
        // it is saved.
        stmt.bindString(2, entity.getTagName());
        String lastUseTime = entity.getLastUseTime();
        if (lastUseTime != null) {
            stmt.bindString(3, lastUseTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL TagId reads as a null key, not as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LibTag readEntity(Cursor cursor, int offset) {
        return new LibTag(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // tagName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // lastUseTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, LibTag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagName(cursor.getString(offset + 1));
        entity.setLastUseTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(LibTag entity, long rowId) {
        // The generated TagId is written back, so the entity holds its id once the insert returns.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LibTag entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
