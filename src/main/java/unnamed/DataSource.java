package unnamed;

import java.util.List;

/**
 * One loaded page of items, or the error that stopped the load.
 */
public interface DataSource<T> {
    List<T> getData();

    int getErrorCode();

    String getErrorMessage();

    boolean hasError();
}
