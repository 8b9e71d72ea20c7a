/*
 * Builds the thirteen DAOs of the document database on one SQLiteDatabase and registers each under
 * its entity class, so class-based session calls reach the right table. Each DAO gets its own
 * cloned configuration carrying an identity scope of the requested type. clear empties all
 * thirteen scopes together. Entity classes such as DbBookmark and DbCreator reach this session
 * through DbDocument.getSession() and then ask it for a DAO by getter.
 */
package org.valrito.sqlite.dom;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configuration copies, one for each DAO below. Each owns that DAO's identity
     * scope, which clear() empties.
     */
    private final DaoConfig dbManifestDaoConfig;

    private final DaoConfig dbCreatorDaoConfig;

    private final DaoConfig dbDocumentCreatorDaoConfig;

    private final DaoConfig dbSectionDaoConfig;

    private final DaoConfig dbStoryDaoConfig;

    private final DaoConfig dbDocItemDaoConfig;

    private final DaoConfig dbTableOfContentDaoConfig;

    private final DaoConfig dbHyperlinkDaoConfig;

    private final DaoConfig dbPageLayoutDaoConfig;

    private final DaoConfig dbPageDaoConfig;

    private final DaoConfig dbPageDocItemDaoConfig;

    private final DaoConfig dbBookmarkDaoConfig;

    private final DaoConfig dbDocumentDaoConfig;


    /**
     * DAOs built once in the constructor from the matching configurations and returned unchanged
     * by the getters for the session's whole life.
     */
    private final DbManifestDao dbManifestDao;

    private final DbCreatorDao dbCreatorDao;

    private final DbDocumentCreatorDao dbDocumentCreatorDao;

    private final DbSectionDao dbSectionDao;

    private final DbStoryDao dbStoryDao;

    private final DbDocItemDao dbDocItemDao;

    private final DbTableOfContentDao dbTableOfContentDao;

    private final DbHyperlinkDao dbHyperlinkDao;

    private final DbPageLayoutDao dbPageLayoutDao;

    private final DbPageDao dbPageDao;

    private final DbPageDocItemDao dbPageDocItemDao;

    private final DbBookmarkDao dbBookmarkDao;

    private final DbDocumentDao dbDocumentDao;


    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Every DAO built below works on the database handed to the superclass here.
        super(db);

        // Cloning each entry keeps initIdentityScope from changing the shared map, so two sessions
        // built from the same map cache entities separately. The map needs an entry for each of
        // these thirteen DAO classes; a missing one makes get return null and the clone call throw
        // NullPointerException.
        dbManifestDaoConfig = daoConfigMap.get(DbManifestDao.class).clone();
        dbManifestDaoConfig.initIdentityScope(identityScopeType);

        dbCreatorDaoConfig = daoConfigMap.get(DbCreatorDao.class).clone();
        dbCreatorDaoConfig.initIdentityScope(identityScopeType);

        dbDocumentCreatorDaoConfig = daoConfigMap.get(DbDocumentCreatorDao.class).clone();
        dbDocumentCreatorDaoConfig.initIdentityScope(identityScopeType);

        dbSectionDaoConfig = daoConfigMap.get(DbSectionDao.class).clone();
        dbSectionDaoConfig.initIdentityScope(identityScopeType);

        dbStoryDaoConfig = daoConfigMap.get(DbStoryDao.class).clone();
        dbStoryDaoConfig.initIdentityScope(identityScopeType);

        dbDocItemDaoConfig = daoConfigMap.get(DbDocItemDao.class).clone();
        dbDocItemDaoConfig.initIdentityScope(identityScopeType);

        dbTableOfContentDaoConfig = daoConfigMap.get(DbTableOfContentDao.class).clone();
        dbTableOfContentDaoConfig.initIdentityScope(identityScopeType);

        dbHyperlinkDaoConfig = daoConfigMap.get(DbHyperlinkDao.class).clone();
        dbHyperlinkDaoConfig.initIdentityScope(identityScopeType);

        dbPageLayoutDaoConfig = daoConfigMap.get(DbPageLayoutDao.class).clone();
        dbPageLayoutDaoConfig.initIdentityScope(identityScopeType);

        dbPageDaoConfig = daoConfigMap.get(DbPageDao.class).clone();
        dbPageDaoConfig.initIdentityScope(identityScopeType);

        dbPageDocItemDaoConfig = daoConfigMap.get(DbPageDocItemDao.class).clone();
        dbPageDocItemDaoConfig.initIdentityScope(identityScopeType);

        dbBookmarkDaoConfig = daoConfigMap.get(DbBookmarkDao.class).clone();
        dbBookmarkDaoConfig.initIdentityScope(identityScopeType);

        dbDocumentDaoConfig = daoConfigMap.get(DbDocumentDao.class).clone();
        dbDocumentDaoConfig.initIdentityScope(identityScopeType);

        // All configurations are ready before any DAO is made, because each constructor takes its
        // configuration. Passing this links every DAO back to this session.
        dbManifestDao = new DbManifestDao(dbManifestDaoConfig, this);
        dbCreatorDao = new DbCreatorDao(dbCreatorDaoConfig, this);
        dbDocumentCreatorDao = new DbDocumentCreatorDao(dbDocumentCreatorDaoConfig, this);
        dbSectionDao = new DbSectionDao(dbSectionDaoConfig, this);
        dbStoryDao = new DbStoryDao(dbStoryDaoConfig, this);
        dbDocItemDao = new DbDocItemDao(dbDocItemDaoConfig, this);
        dbTableOfContentDao = new DbTableOfContentDao(dbTableOfContentDaoConfig, this);
        dbHyperlinkDao = new DbHyperlinkDao(dbHyperlinkDaoConfig, this);
        dbPageLayoutDao = new DbPageLayoutDao(dbPageLayoutDaoConfig, this);
        dbPageDao = new DbPageDao(dbPageDaoConfig, this);
        dbPageDocItemDao = new DbPageDocItemDao(dbPageDocItemDaoConfig, this);
        dbBookmarkDao = new DbBookmarkDao(dbBookmarkDaoConfig, this);
        dbDocumentDao = new DbDocumentDao(dbDocumentDaoConfig, this);

        // Registration maps each entity class to its DAO, so session calls that take only an
        // entity, such as insert or delete, find the matching table by the entity's class.
        registerDao(DbManifest.class, dbManifestDao);
        registerDao(DbCreator.class, dbCreatorDao);
        registerDao(DbDocumentCreator.class, dbDocumentCreatorDao);
        registerDao(DbSection.class, dbSectionDao);
        registerDao(DbStory.class, dbStoryDao);
        registerDao(DbDocItem.class, dbDocItemDao);
        registerDao(DbTableOfContent.class, dbTableOfContentDao);
        registerDao(DbHyperlink.class, dbHyperlinkDao);
        registerDao(DbPageLayout.class, dbPageLayoutDao);
        registerDao(DbPage.class, dbPageDao);
        registerDao(DbPageDocItem.class, dbPageDocItemDao);
        registerDao(DbBookmark.class, dbBookmarkDao);
        registerDao(DbDocument.class, dbDocumentDao);
    }
    
    /**
     * Empties every identity scope, so later loads build fresh objects from the database. Entities
     * already handed out stay in memory but are no longer the instances that new loads return.
     */
    public void clear() {
        dbManifestDaoConfig.getIdentityScope().clear();
        dbCreatorDaoConfig.getIdentityScope().clear();
        dbDocumentCreatorDaoConfig.getIdentityScope().clear();
        dbSectionDaoConfig.getIdentityScope().clear();
        dbStoryDaoConfig.getIdentityScope().clear();
        dbDocItemDaoConfig.getIdentityScope().clear();
        dbTableOfContentDaoConfig.getIdentityScope().clear();
        dbHyperlinkDaoConfig.getIdentityScope().clear();
        dbPageLayoutDaoConfig.getIdentityScope().clear();
        dbPageDaoConfig.getIdentityScope().clear();
        dbPageDocItemDaoConfig.getIdentityScope().clear();
        dbBookmarkDaoConfig.getIdentityScope().clear();
        dbDocumentDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the session's single DAO for its table, so repeated calls yield the same
     * object.
     */
    public DbManifestDao getDbManifestDao() {
        return dbManifestDao;
    }

    public DbCreatorDao getDbCreatorDao() {
        return dbCreatorDao;
    }

    public DbDocumentCreatorDao getDbDocumentCreatorDao() {
        return dbDocumentCreatorDao;
    }

    public DbSectionDao getDbSectionDao() {
        return dbSectionDao;
    }

    public DbStoryDao getDbStoryDao() {
        return dbStoryDao;
    }

    public DbDocItemDao getDbDocItemDao() {
        return dbDocItemDao;
    }

    public DbTableOfContentDao getDbTableOfContentDao() {
        return dbTableOfContentDao;
    }

    public DbHyperlinkDao getDbHyperlinkDao() {
        return dbHyperlinkDao;
    }

    public DbPageLayoutDao getDbPageLayoutDao() {
        return dbPageLayoutDao;
    }

    public DbPageDao getDbPageDao() {
        return dbPageDao;
    }

    public DbPageDocItemDao getDbPageDocItemDao() {
        return dbPageDocItemDao;
    }

    public DbBookmarkDao getDbBookmarkDao() {
        return dbBookmarkDao;
    }

    /**
     * DbDocument itself calls getSession on this class's owner, which is how entity classes in
     * this package reach the DAOs returned here.
     */
    public DbDocumentDao getDbDocumentDao() {
        return dbDocumentDao;
    }

}
