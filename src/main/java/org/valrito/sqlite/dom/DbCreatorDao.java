/*
 * Maps DbCreator to the Creator table, keyed by the NAID string. Writes go through DbCreator's
 * package-level accessors, so the Language object is stored as its code. Reads rebuild it through
 * the four-argument constructor or setLanguageDao. Both readEntity methods and bindValues follow
 * the column order in Properties.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DbCreatorDao extends AbstractDao<DbCreator, String> {

    public static class Properties {
        public final static Property NAID = new Property(0, String.class, "NAID", true, "NAID");
        public final static Property CreatorName = new Property(1, String.class, "creatorName", false, "CreatorName");
        public final static Property OtherNames = new Property(2, String.class, "otherNames", false, "OtherNames");
        /**
         * Field languageDao, served by the getLanguageDao and setLanguageDao accessors, maps to
         * column Language. Ordinal 3 places it at bind index 4 and at cursor offset plus 3.
         */
        public final static Property LanguageDao = new Property(3, String.class, "languageDao", false, "Language");
    }

    public static final String TABLENAME = "Creator";

    public DbCreatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public DbCreatorDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbCreator entity) {
        // Clearing first leaves otherNames NULL when it is skipped below, rather than holding a
        // value from an earlier bind.
        stmt.clearBindings();
        // NAID, name and language code are bound with no null check, so each must be set before an
        // insert or update.
        stmt.bindString(1, entity.getNAID());
        stmt.bindString(2, entity.getName());

        String otherNames = entity.getOtherNames();
        if (otherNames != null) {
            stmt.bindString(3, otherNames);
        }
        stmt.bindString(4, entity.getLanguageDao());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public DbCreator readEntity(Cursor cursor, int offset) {
        // Only otherNames is null-checked. The language code at offset plus 3 goes straight to
        // Language.fromCode through the constructor.
        DbCreator entity = new DbCreator(
                cursor.getString(offset + 0), // NAID
                cursor.getString(offset + 1), // creatorName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //otherNames
                cursor.getString(offset + 3) //language
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbCreator entity, int offset) {
        // Refills an existing instance in place, using the same column order as the constructor
        // path.
        entity.setNAID(cursor.getString(offset + 0));
        entity.setCreatorName(cursor.getString(offset + 1));
        entity.setOtherNames(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguageDao(cursor.getString(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(DbCreator entity, long rowId) {
        // rowId is ignored because NAID is the key.
        return entity.getNAID();
    }

    @Override
    public String getKey(DbCreator entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getNAID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
