package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.misc.BaseDaoEnabled;

import java.sql.SQLException;

/**
 * The base object for objects that want to have their data persisted
 * and refreshed.
 *
 * @param <T> The class that we are extending.
 * @param <ID> The type of the ID field for the class or {@link Object} if none.
 */
public abstract class BaseDaoEnabledEx<T, ID> extends BaseDaoEnabled<T, ID> {

    /**
     * Not persisted; zero means this object has never been refreshed through this class.
     */
    private transient long refreshTime;
    
    /**
     * Refreshes this object and records the time of the refresh.
     */
    @Override
    public int refresh() throws SQLException {
        int retVal = super.refresh();
        // Stamped only after super.refresh() returns, so a failed refresh leaves refreshOnce()
        // free to retry.
        refreshTime = System.currentTimeMillis();
        return retVal;
    }
    
    /**
     * Refreshes this object only if it has never been refreshed before.
     */
    public void refreshOnce() throws SQLException {
        if (refreshTime <= 0)
            refresh();
    }
}
