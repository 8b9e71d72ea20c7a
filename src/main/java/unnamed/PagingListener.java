package unnamed;

import java.util.List;

/** Told by a PagingAdapter how its page loads go. */
public interface PagingListener<D> {

    void onLoadStarted();

    /** A page arrived: count is the number of items asked for, items what came (may be null). */
    void onPageLoaded(int count, List<D> items);

    void onLoadFailed(int errorCode, String message);

    /** After every page load, whatever its outcome. */
    void onLoadFinished();

    /** The loads were dropped and the items cleared (reset or a new loader). */
    void onLoadCanceled();
}
