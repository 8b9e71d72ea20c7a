/*
 * Maps DbHyperlink to the Hyperlink table, whose HyperlinkID column is the primary key and a Long
 * key for greenDAO. bindValues writes the id, the doc item id and the URI to parameters 1 to 3.
 * readKey and readEntity read the same columns at offset plus ordinal. After an insert,
 * updateKeyAfterInsert copies the row id into the entity.
 */
package org.valrito.sqlite.dom;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Hyperlink".
*/
public class DbHyperlinkDao extends AbstractDao<DbHyperlink, Long> {

    public static class Properties {
    	public final static Property HyperlinkId = new Property(0,
    			long.class, "hyperlinkId", true, "HyperlinkID");
    	public final static Property DocItemId = new Property(1,
    			long.class, "docItemId", false, "DocItemID");
    	public final static Property Uri = new Property(2,
    			String.class, "uri", false, "URI");
    }

    public static final String TABLENAME = "Hyperlink";

    public DbHyperlinkDao(DaoConfig config) {
        super(config);
    }
    
    public DbHyperlinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DbHyperlink entity) {
        stmt.clearBindings();
 
        long hyperlinkId = entity.getHyperlinkId();
        stmt.bindLong(1, hyperlinkId);
 
        long docItemId = entity.getDocItemId();
        stmt.bindLong(2, docItemId);
 
        // A null URI leaves parameter 3 unbound and so NULL, and readEntity maps that NULL back to
        // null.
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(3, uri);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is HyperlinkID at ordinal 0, read as a long and boxed.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbHyperlink readEntity(Cursor cursor, int offset) {
        DbHyperlink entity = new DbHyperlink( //
            cursor.getLong(offset + 0), // hyperlinkId
            cursor.getLong(offset + 1), // docItemId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // uri
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbHyperlink entity, int offset) {
        entity.setHyperlinkId(cursor.getLong(offset + 0));
        entity.setDocItemId(cursor.getLong(offset + 1));
        entity.setUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DbHyperlink entity, long rowId) {
        // rowId is the SQLite row id of the new row. Storing it keeps getKey in step with the row
        // just written.
        entity.setHyperlinkId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbHyperlink entity) {
        // Returns null only for a null entity. Otherwise the primitive id is boxed, so an id that
        // was never set gives 0, not null.
        if(entity != null) {
            return entity.getHyperlinkId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
