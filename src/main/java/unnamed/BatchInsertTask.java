/*
 * Callable that inserts each element of a list through an ORMLite Dao, one create call per
 * element, and returns null.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public final class BatchInsertTask implements Callable {

    public final List<?> subjects;

    public final Dao dao;

    public BatchInsertTask(List<?> subjects, Dao dao) {
        this.subjects = subjects;
        this.dao = dao;
    }

    @Override
    public final Object call() throws SQLException {
        // The first SQLException stops the loop and propagates out of call; rows created before it
        // are not undone here.
        for (Object subject : this.subjects) {
            this.dao.create(subject);
        }
        return null;
    }
}
