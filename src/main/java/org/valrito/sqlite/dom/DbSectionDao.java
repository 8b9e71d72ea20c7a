/*
 * Maps Section rows to DbSection objects for greenDAO. bindValues writes the id, title and type
 * into a statement in column order, and the readEntity pair reads them back from a cursor at an
 * offset. The key methods use SectionID as the primary key.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Section": the document's sections, keyed by SectionID.
 */
public class DbSectionDao extends AbstractDao<DbSection, Long> {

    /**
     * Properties of entity {@link DbSection}, in column order.
     */
    public static class Properties {
        public final static Property SectionId = new Property(0, long.class, "sectionId", true, "SectionID");
        public final static Property Title = new Property(1, String.class, "title", false, "Title");
        public final static Property SectionType = new Property(2, String.class, "sectionType", false, "SectionType");
    }

    public static final String TABLENAME = "Section";

    public DbSectionDao(DaoConfig config) {
        super(config);
    }

    public DbSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbSection entity) {
        // Clearing first matters because greenDAO reuses its prepared statements: a null title or
        // type is skipped below, and the cleared parameter then binds as SQL NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSectionId());
        String title = entity.getTitle();
        // A null title is left unbound, so the column stores NULL.
        if (title != null) {
            stmt.bindString(2, title);
        }
        String sectionType = entity.getSectionType();
        if (sectionType != null) {
            stmt.bindString(3, sectionType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public DbSection readEntity(Cursor cursor, int offset) {
        return new DbSection(
                cursor.getLong(offset + 0), // sectionId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // sectionType
        );
    }

    @Override
    public void readEntity(Cursor cursor, DbSection entity, int offset) {
        entity.setSectionId(cursor.getLong(offset + 0));
        // Same NULL handling as the constructor path, for refreshing an existing entity in place.
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSectionType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(DbSection entity, long rowId) {
        // The inserted row's id becomes the section's sectionId and is returned as its key.
        entity.setSectionId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbSection entity) {
        if (entity != null) {
            return entity.getSectionId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
