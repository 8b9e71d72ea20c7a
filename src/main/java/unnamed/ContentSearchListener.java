/*
 * Called with a search's hit count and query, and records only a query with at least one hit. The
 * stored content-search history is read, the activity adds the query to that list, and the same
 * list object is saved back.
 */
package unnamed;

import java.util.List;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.SearchResultFragment;
import org.valrito.noorreader.search.SearchType;

/**
 * Keeps a content query that found something in the content search history.
 */
public final class ContentSearchListener implements SearchResultFragment.SearchResultListener {
    public final LibrarySearchActivity activity;

    public ContentSearchListener(LibrarySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchResult(int count, String query) {
        if (count > 0) {
            List<SearchEntry> history = Configuration.getInstance().getSearchHistory(SearchType.BOOK_CONTENT);
            // The save writes the list object passed here, so any change addToHistory makes to it
            // is what gets stored.
            activity.addToHistory(query, history);
            Configuration.getInstance().saveSearchHistory(SearchType.BOOK_CONTENT, history);
        }
    }
}
