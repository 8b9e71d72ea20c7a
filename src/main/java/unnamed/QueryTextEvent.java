package unnamed;

import androidx.appcompat.widget.SearchView;

/**
 * A change of a search view's query, or its submission.
 */
public final class QueryTextEvent {
    public final SearchView view;
    public final CharSequence queryText;
    public final boolean isSubmitted;

    public QueryTextEvent(SearchView view, CharSequence queryText, boolean isSubmitted) {
        this.view = view;
        this.queryText = queryText;
        this.isSubmitted = isSubmitted;
    }
}
