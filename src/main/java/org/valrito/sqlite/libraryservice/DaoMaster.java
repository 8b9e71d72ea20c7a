/*
 * Builds and opens the library database with greenDAO. createAllTables and dropAllTables run each
 * library DAO's static table statement in a fixed order. OpenHelper creates the tables when the
 * file is first created, and DevOpenHelper rebuilds them from scratch on an upgrade, so every
 * stored row is lost. The constructor registers the same DAO classes, so each session from
 * newSession gets a DAO for every table over this master's database.
 */
package org.valrito.sqlite.libraryservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the library database (library.db): creates its tables and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the master; raising it sends an existing database
     * file through onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of every library DAO. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        LibTagDao.createTable(db, ifNotExists);
        LibCreatorDao.createTable(db, ifNotExists);
        LibCreatorRoleDao.createTable(db, ifNotExists);
        LibDocumentSeriesDao.createTable(db, ifNotExists);
        LibDocumentInfoDao.createTable(db, ifNotExists);
        LibDocumentCreatorDao.createTable(db, ifNotExists);
        LibDocumentLogDao.createTable(db, ifNotExists);
        LibDocumentTagDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of every library DAO. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        LibTagDao.dropTable(db, ifExists);
        LibCreatorDao.dropTable(db, ifExists);
        LibCreatorRoleDao.dropTable(db, ifExists);
        LibDocumentSeriesDao.dropTable(db, ifExists);
        LibDocumentInfoDao.dropTable(db, ifExists);
        LibDocumentCreatorDao.dropTable(db, ifExists);
        LibDocumentLogDao.dropTable(db, ifExists);
        LibDocumentTagDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes false because a freshly created file has no tables yet, so plain CREATE TABLE
            // statements are used.
            createAllTables(db, false);
        }
    }

    /** Upgrades by dropping all tables and creating them anew. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables are dropped with IF EXISTS, so an upgrade still goes through on a file that
            // lacks some of them; onCreate then makes them all again, empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LibTagDao.class);
        registerDaoClass(LibCreatorDao.class);
        registerDaoClass(LibCreatorRoleDao.class);
        registerDaoClass(LibDocumentSeriesDao.class);
        registerDaoClass(LibDocumentInfoDao.class);
        registerDaoClass(LibDocumentCreatorDao.class);
        registerDaoClass(LibDocumentLogDao.class);
        registerDaoClass(LibDocumentTagDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per key for the session's life, so loading the same row
        // twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
