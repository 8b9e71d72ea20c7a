/*
 * Creates and holds the single BookInfoDao for one database connection. The DAO gets its own copy
 * of the configuration, carrying an identity scope of the requested type.
 */
package org.valrito.sqlite.bookinfo;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookInfoDaoConfig;

    private final BookInfoDao bookInfoDao;


    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning lets initIdentityScope set the scope on this session's copy and leaves the
        // shared map entry untouched. The map must contain a BookInfoDao entry, or get returns
        // null and the clone call throws.
        bookInfoDaoConfig = daoConfigMap.get(BookInfoDao.class).clone();
        bookInfoDaoConfig.initIdentityScope(identityScopeType);

        bookInfoDao = new BookInfoDao(bookInfoDaoConfig, this);


        registerDao(BookInfo.class, bookInfoDao);
    }
    
    public void clear() {
        // Drops cached BookInfo instances, so later reads build them again from the database.
        bookInfoDaoConfig.getIdentityScope().clear();
    }

    public BookInfoDao getBookInfoDao() {
        return bookInfoDao;
    }


}
