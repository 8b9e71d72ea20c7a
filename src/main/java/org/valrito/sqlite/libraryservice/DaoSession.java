/*
 * Groups the DAOs for the eight library service entities under one greenDAO session sharing a
 * single SQLiteDatabase. The constructor takes each DAO's config from a shared map, clones it,
 * gives the clone an identity scope of the requested type, builds the DAO on that clone with this
 * session, and registers the DAO under its entity class. clear empties those identity scopes, and
 * the getters hand out the DAO instances built once in the constructor. Other code, such as
 * LibCreator, reaches its tables through these getters.
 */
package org.valrito.sqlite.libraryservice;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * {@link AbstractDaoSession} for all library service entities.
 * 
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each field holds the cloned config, and the identity scope that clear empties belongs to
     * that config.
     */
    private final DaoConfig libTagDaoConfig;
    private final DaoConfig libCreatorDaoConfig;
    private final DaoConfig libCreatorRoleDaoConfig;
    private final DaoConfig libDocumentSeriesDaoConfig;
    private final DaoConfig libDocumentInfoDaoConfig;
    private final DaoConfig libDocumentCreatorDaoConfig;
    private final DaoConfig libDocumentLogDaoConfig;
    private final DaoConfig libDocumentTagDaoConfig;

    /**
     * These DAOs are created once in the constructor and the same instance is returned by the
     * matching getter for the session's lifetime.
     */
    private final LibTagDao libTagDao;
    private final LibCreatorDao libCreatorDao;
    private final LibCreatorRoleDao libCreatorRoleDao;
    private final LibDocumentSeriesDao libDocumentSeriesDao;
    private final LibDocumentInfoDao libDocumentInfoDao;
    private final LibDocumentCreatorDao libDocumentCreatorDao;
    private final LibDocumentLogDao libDocumentLogDao;
    private final LibDocumentTagDao libDocumentTagDao;

    /**
     * daoConfigMap needs an entry for each of the eight DAO classes, since a missing entry makes
     * get return null and the following clone call throws a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // initIdentityScope is called on the clone and not on the map's entry, and the DAO below
        // is built with the clone, so each session gets its own scope.
        libTagDaoConfig = daoConfigMap.get(LibTagDao.class).clone();
        // The type argument chooses the kind of identity scope the config gets, and every config
        // in the session receives the same kind.
        libTagDaoConfig.initIdentityScope(type);
        libCreatorDaoConfig = daoConfigMap.get(LibCreatorDao.class).clone();
        libCreatorDaoConfig.initIdentityScope(type);
        libCreatorRoleDaoConfig = daoConfigMap.get(LibCreatorRoleDao.class).clone();
        libCreatorRoleDaoConfig.initIdentityScope(type);
        libDocumentSeriesDaoConfig = daoConfigMap.get(LibDocumentSeriesDao.class).clone();
        libDocumentSeriesDaoConfig.initIdentityScope(type);
        libDocumentInfoDaoConfig = daoConfigMap.get(LibDocumentInfoDao.class).clone();
        libDocumentInfoDaoConfig.initIdentityScope(type);
        libDocumentCreatorDaoConfig = daoConfigMap.get(LibDocumentCreatorDao.class).clone();
        libDocumentCreatorDaoConfig.initIdentityScope(type);
        libDocumentLogDaoConfig = daoConfigMap.get(LibDocumentLogDao.class).clone();
        libDocumentLogDaoConfig.initIdentityScope(type);
        libDocumentTagDaoConfig = daoConfigMap.get(LibDocumentTagDao.class).clone();
        libDocumentTagDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its identity scope, and receives this
        // session so it can reach the other DAOs through it.
        libTagDao = new LibTagDao(libTagDaoConfig, this);
        libCreatorDao = new LibCreatorDao(libCreatorDaoConfig, this);
        libCreatorRoleDao = new LibCreatorRoleDao(libCreatorRoleDaoConfig, this);
        libDocumentSeriesDao = new LibDocumentSeriesDao(libDocumentSeriesDaoConfig, this);
        libDocumentInfoDao = new LibDocumentInfoDao(libDocumentInfoDaoConfig, this);
        libDocumentCreatorDao = new LibDocumentCreatorDao(libDocumentCreatorDaoConfig, this);
        libDocumentLogDao = new LibDocumentLogDao(libDocumentLogDaoConfig, this);
        libDocumentTagDao = new LibDocumentTagDao(libDocumentTagDaoConfig, this);

        // Registering maps each entity class to its DAO in the base session, so session-level
        // calls given an entity object find the right DAO.
        registerDao(LibTag.class, libTagDao);
        registerDao(LibCreator.class, libCreatorDao);
        registerDao(LibCreatorRole.class, libCreatorRoleDao);
        registerDao(LibDocumentSeries.class, libDocumentSeriesDao);
        registerDao(LibDocumentInfo.class, libDocumentInfoDao);
        registerDao(LibDocumentCreator.class, libDocumentCreatorDao);
        registerDao(LibDocumentLog.class, libDocumentLogDao);
        registerDao(LibDocumentTag.class, libDocumentTagDao);
    }

    /**
     * Only cached entity objects are dropped; database rows stay as they are, and later loads
     * build fresh objects from the table.
     */
    public void clear() {
        libTagDaoConfig.getIdentityScope().clear();
        libCreatorDaoConfig.getIdentityScope().clear();
        libCreatorRoleDaoConfig.getIdentityScope().clear();
        libDocumentSeriesDaoConfig.getIdentityScope().clear();
        libDocumentInfoDaoConfig.getIdentityScope().clear();
        libDocumentCreatorDaoConfig.getIdentityScope().clear();
        libDocumentLogDaoConfig.getIdentityScope().clear();
        libDocumentTagDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO built in the constructor, so all callers of this session share one instance.
     */
    public LibTagDao getLibTagDao() {
        return libTagDao;
    }

    public LibCreatorDao getLibCreatorDao() {
        return libCreatorDao;
    }

    public LibCreatorRoleDao getLibCreatorRoleDao() {
        return libCreatorRoleDao;
    }

    public LibDocumentSeriesDao getLibDocumentSeriesDao() {
        return libDocumentSeriesDao;
    }

    public LibDocumentInfoDao getLibDocumentInfoDao() {
        return libDocumentInfoDao;
    }

    public LibDocumentCreatorDao getLibDocumentCreatorDao() {
        return libDocumentCreatorDao;
    }

    public LibDocumentLogDao getLibDocumentLogDao() {
        return libDocumentLogDao;
    }

    public LibDocumentTagDao getLibDocumentTagDao() {
        return libDocumentTagDao;
    }

}
