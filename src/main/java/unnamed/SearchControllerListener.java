package unnamed;

/**
 * Hands a query picked in a SearchHistoryFragment to the search screen that shows it.
 */
public final class SearchControllerListener implements SearchHistoryFragment.SearchHistoryListener {
    public final SearchController controller;

    public SearchControllerListener(SearchController controller) {
        this.controller = controller;
    }
}
