package org.valrito.sqlite.dom;

import android.database.sqlite.SQLiteDatabase;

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
}
