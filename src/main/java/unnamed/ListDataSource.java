/*
 * Wraps a list already in memory as a DataSource page that reports no error: code 0, a null
 * message, hasError false, and the list returned as given.
 */
package unnamed;

import java.util.List;

/**
 * A page of items already in memory; it never fails.
 */
public final class ListDataSource<T> implements DataSource<T> {
    public final List<T> data;

    public ListDataSource(List<T> data) {
        this.data = data;
    }

    @Override
    public List<T> getData() {
        return data;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public boolean hasError() {
        return false;
    }
}
