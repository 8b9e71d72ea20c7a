package org.valrito.sqlite.dom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of a document database (a book's own file): opens sessions on it. The tables come with
 * the book, so none is created here.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbManifestDao.class);
        registerDaoClass(DbCreatorDao.class);
        registerDaoClass(DbDocumentCreatorDao.class);
        registerDaoClass(DbSectionDao.class);
        registerDaoClass(DbStoryDao.class);
        registerDaoClass(DbDocItemDao.class);
        registerDaoClass(DbTableOfContentDao.class);
        registerDaoClass(DbHyperlinkDao.class);
        registerDaoClass(DbPageLayoutDao.class);
        registerDaoClass(DbPageDao.class);
        registerDaoClass(DbPageDocItemDao.class);
        registerDaoClass(DbBookmarkDao.class);
        registerDaoClass(DbDocumentDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens a document database at the given path. A book's tables come with its file, so opening
     * creates and upgrades nothing.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
