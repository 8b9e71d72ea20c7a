/*
 * Maps LibCreator objects to the LibCreator table, keyed by the text NAID column instead of a row
 * id. createTable and dropTable build and remove the table with an index on Language, and
 * bindValues pulls the NAID and language code from the entity's accessors. Both readEntity
 * variants read the four columns from a cursor offset, and updateKeyAfterInsert keeps the NAID the
 * entity already had.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/*
 * DAO for table "LibCreator".
 */
public class LibCreatorDao extends AbstractDao<LibCreator, String> {

    /**
     * Properties of entity {@link LibCreator}.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a String, so greenDAO identifies creators by NAID; ordinals 0 to 3 follow the
         * column order in createTable and the cursor offsets in readEntity.
         */
        public final static Property NAID = new Property(0, String.class, "NAID", true, "NAID");
        public final static Property Language = new Property(1, String.class, "language", false, "Language");
        public final static Property CreatorName = new Property(2, String.class, "creatorName", false, "CreatorName");
        public final static Property OtherNames = new Property(3, String.class, "otherNames", false, "OtherNames");
    }

    public static final String TABLENAME = "LibCreator";

    public LibCreatorDao(DaoConfig config) {
        super(config);
    }

    public LibCreatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to its index, so calling twice with true
        // leaves both in place instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Language and CreatorName are NOT NULL while OtherNames may be null, which is why only
        // OtherNames gets a null check in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'LibCreator' (" + //
                "'NAID' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: nAID
                "'Language' TEXT NOT NULL ," + // 1: language
                "'CreatorName' TEXT NOT NULL ," + // 2: creatorName
                "'OtherNames' TEXT);"); // 3: otherNames
        // A secondary index on Language, created or skipped under the same IF NOT EXISTS choice as
        // the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_LibCreator_Language ON LibCreator" + " (Language);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes along with it, so this also drops
        // IDX_LibCreator_Language.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LibCreator'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LibCreator entity) {
        // Clearing first makes parameter 4 NULL whenever otherNames is null, instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
        // The NAID comes from the entity's identifier list and the language from its code form,
        // not from plain fields.
        stmt.bindString(1, entity.getNAID());
        stmt.bindString(2, entity.getLanguageDao());
        stmt.bindString(3, entity.getName());

        String otherNames = entity.getOtherNames();
        if (otherNames != null) {
            stmt.bindString(4, otherNames);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text NAID at the start of the entity's column block.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LibCreator readEntity(Cursor cursor, int offset) {
        // The constructor wraps the NAID column in an Identifier and turns the Language column
        // into a Language object.
        LibCreator entity = new LibCreator( //
                cursor.getString(offset + 0), // nAID
                cursor.getString(offset + 1), // language
                cursor.getString(offset + 2), // creatorName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // otherNames
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LibCreator entity, int offset) {
        // setNAID changes the existing NAID identifier in place, so a refresh does not add a
        // second one.
        entity.setNAID(cursor.getString(offset + 0));
        entity.setLanguageDao(cursor.getString(offset + 1));
        entity.setCreatorName(cursor.getString(offset + 2));
        entity.setOtherNames(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LibCreator entity, long rowId) {
        // Unmodifiable key. No need to update.
        return entity.getNAID();
    }

    /** @inheritdoc */
    @Override
    public String getKey(LibCreator entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getNAID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Entities may be modified in place, as the setters in the refresh form of readEntity do.
        return true;
    }

}
