package unnamed;

/**
 * Runs after a query picked from the search history was submitted: the search box lets go of its
 * focus, so the keyboard closes over the results.
 */
public final class SearchHistoryRunnable implements Runnable {
    public final SearchControllerListener listener;

    public SearchHistoryRunnable(SearchControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.searchView.clearFocus();
    }
}
