package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a query's rows as the type callers know them by (an interface the row class
 * implements).
 */
public class ResultList<T> extends AbstractList<T> {

    private final List<?> rows;

    public ResultList(List<?> rows) {
        this.rows = rows;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(int index) {
        return (T) rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
