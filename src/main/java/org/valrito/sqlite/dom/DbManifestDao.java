/*
 * Maps the Manifest table to DbManifest through greenDAO. It has four text columns at ordinals 0
 * to 3, bound to statement parameters 1 to 4 and read from the cursor at offset plus the ordinal.
 * The key type is Void, so readKey, getKey and updateKeyAfterInsert all return null and rows carry
 * no key.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Manifest".
*/
public class DbManifestDao extends AbstractDao<DbManifest, Void> {

    /**
     * None of the four columns is a primary key. Each ordinal, plus one, gives the bind parameter,
     * and used directly it gives the cursor offset.
     */
    public static class Properties {
    	public final static Property DataBaseVersion = new Property(0,
    			String.class, "dataBaseVersion", false, "DataBaseVersion");
    	public final static Property DataVersion = new Property(1,
    			String.class, "dataVersion", false, "DataVersion");
    	public final static Property EncryptionVersion = new Property(2,
    			String.class, "encryptionVersion", false, "EncryptionVersion");
    	public final static Property Xml = new Property(3,
    			String.class, "xml", false, "XML");
    }

    public static final String TABLENAME = "Manifest";

    public DbManifestDao(DaoConfig config) {
        super(config);
    }
    
    public DbManifestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbManifest entity) {
        // All four values are bound without a null check. Android's bindString rejects null, so
        // each field must be non-null.
        stmt.clearBindings();
        stmt.bindString(1, entity.getDataBaseVersion());
        stmt.bindString(2, entity.getDataVersion());
        stmt.bindString(3, entity.getEncryptionVersion());
        stmt.bindString(4, entity.getXml());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DbManifest readEntity(Cursor cursor, int offset) {
        // Reads every column with getString and no isNull test, matching bindValues, which expects
        // all four values to be present.
        DbManifest entity = new DbManifest( //
            cursor.getString(offset + 0), // dataBaseVersion
            cursor.getString(offset + 1), // dataVersion
            cursor.getString(offset + 2), // encryptionVersion
            cursor.getString(offset + 3) // xml
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbManifest entity, int offset) {
        entity.setDataBaseVersion(cursor.getString(offset + 0));
        entity.setDataVersion(cursor.getString(offset + 1));
        entity.setEncryptionVersion(cursor.getString(offset + 2));
        entity.setXml(cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(DbManifest entity, long rowId) {
        // The insert's row id is dropped; DbManifest has no field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DbManifest entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
