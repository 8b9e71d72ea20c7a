/*
 * Maps LibDocumentLog entities to the SQLite table LibDocumentLog through greenDAO's AbstractDao,
 * keyed by the NDID string. The seven Properties ordinals set the column order, the bind slot
 * (ordinal + 1) and the cursor column (offset + ordinal). The two dates pass through the entity's
 * ...Dao string accessors, so the table holds the DateTime-formatted text and no Date conversion
 * happens while loading or saving. NDID and the three text columns are null-checked both when
 * binding and when reading.
 */
package org.valrito.sqlite.libraryservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LibDocumentLogDao extends AbstractDao<LibDocumentLog, String> {

    /**
     * Column descriptors: ordinal, Java type, property name, primary-key flag and SQL column name.
     * NDID is the only primary key.
     */
    public static class Properties {
        public static final Property Description;
        public static final Property DownloadDate;
        public static final Property LastReadDate;
        public static final Property LastReadPage;
        public static final Property NDID;
        public static final Property Rate;
        public static final Property ReadCount;

        static {
            NDID = new Property(0, String.class, "NDID", true, "NDID");
            LastReadPage = new Property(1, Integer.TYPE, "lastReadPage", false, "LastReadPage");
            Rate = new Property(2, Integer.TYPE, "rate", false, "Rate");
            LastReadDate = new Property(3, String.class, "lastReadDate", false, "LastReadDate");
            ReadCount = new Property(4, Integer.TYPE, "readCount", false, "ReadCount");
            DownloadDate = new Property(5, String.class, "downloadDate", false, "DownloadDate");
            Description = new Property(6, String.class, "description", false, "Description");
        }
    }
    public static final String TABLENAME = "LibDocumentLog";

    public LibDocumentLogDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public LibDocumentLogDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * The ifNotExists flag applies "IF NOT EXISTS " to both the table and its index statement.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three integer columns are NOT NULL and are always bound from primitive ints; the
        // date and description text columns are nullable.
        db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("'LibDocumentLog' (").append("'NDID' TEXT PRIMARY KEY NOT NULL UNIQUE ,").append("'LastReadPage' INTEGER NOT NULL ,").append("'Rate' INTEGER NOT NULL ,").append("'LastReadDate' TEXT,").append("'ReadCount' INTEGER NOT NULL ,").append("'DownloadDate' TEXT,").append("'Description' TEXT);").toString());
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append(constraint).append("IDX_LibDocumentLog_NDID ON LibDocumentLog (NDID);").toString());
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("'LibDocumentLog'").toString());
    }

    protected void bindValues(SQLiteStatement stmt, LibDocumentLog libDocumentLog) {
        // Clearing first makes any slot skipped for a null field end up NULL, instead of keeping a
        // value from the previous use of the statement.
        stmt.clearBindings();
        String ndid = libDocumentLog.getNDID();
        // A null NDID leaves slot 1 unbound rather than calling bindString, which would throw on
        // null.
        if (ndid != null) {
            stmt.bindString(1, ndid);
        }
        stmt.bindLong(2, libDocumentLog.getLastReadPage());
        // Uses the package-private getRate, which reads the same field as the public getRating.
        stmt.bindLong(3, libDocumentLog.getRate());
        // Binds the raw formatted string, not a Date, so the stored text is written exactly as it
        // was loaded or set.
        String lastReadDate = libDocumentLog.getLastReadDateDao();
        if (lastReadDate != null) {
            stmt.bindString(4, lastReadDate);
        }
        stmt.bindLong(5, libDocumentLog.getReadCount());
        String downloadDate = libDocumentLog.getDownloadDateDao();
        if (downloadDate != null) {
            stmt.bindString(6, downloadDate);
        }
        String description = libDocumentLog.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // Unlike the document info DAO, the key read is null-checked, so a NULL NDID becomes a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public LibDocumentLog readEntity(Cursor cursor, int offset) {
        // Constructor parameters are (ndid, lastReadPage, rate, lastReadDate, readCount,
        // downloadDate, description), the same order as ordinals 0 to 6. For example, with offset
        // 0, rate comes from column 2.
        LibDocumentLog libDocumentLog = new LibDocumentLog(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), cursor.getInt(offset + 1), cursor.getInt(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.getInt(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        
        return libDocumentLog;
    }

    public void readEntity(Cursor cursor, LibDocumentLog libDocumentLog, int offset) {
        libDocumentLog.setNDID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        libDocumentLog.setLastReadPage(cursor.getInt(offset + 1));
        libDocumentLog.setRate(cursor.getInt(offset + 2));
        // Uses the raw-text setter so that a NULL column stays null; the public
        // setLastReadDate(null) would instead stamp the current time.
        libDocumentLog.setLastReadDateDao(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        libDocumentLog.setReadCount(cursor.getInt(offset + 4));
        libDocumentLog.setDownloadDateDao(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        String description = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        libDocumentLog.setDescription(description);
    }

    /**
     * NDID is a natural string key, so the SQLite rowId is ignored.
     */
    protected String updateKeyAfterInsert(LibDocumentLog libDocumentLog, long rowId) {
        return libDocumentLog.getNDID();
    }

    public String getKey(LibDocumentLog libDocumentLog) {
        if (libDocumentLog != null) {
            return libDocumentLog.getNDID();
        }
        return null;
    }

    /**
     * Lets AbstractDao refresh existing instances through the three-argument readEntity.
     */
    protected boolean isEntityUpdateable() {
        return true;
    }
}
