package unnamed;

import androidx.appcompat.widget.SearchView;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchViewBinder searchHost;
    public final ObserverBase presenter;

    public SearchQueryListener(final SearchViewBinder searchHost, final ObserverBase presenter) {
        this.searchHost = searchHost;
        this.presenter = presenter;
    }

    /**
     * Both callbacks dispatch only while the presenter is unlocked. Returning false while locked
     * leaves the event to SearchView's default handling.
     */
    @Override
    public final boolean onQueryTextChange(final String query) {
        if (!this.presenter.state.locked) {
            this.presenter.dispatch(new QueryTextEvent(this.searchHost.searchView, query, false));
            return true;
        }

        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(final String s) {
        if (!this.presenter.state.locked) {
            // Uses the view's current query rather than the argument s.
            this.presenter.dispatch(new QueryTextEvent(this.searchHost.searchView, ((CharSequence)this.searchHost.searchView.getQuery()), true));
            return true;
        }

        return false;
    }
}
