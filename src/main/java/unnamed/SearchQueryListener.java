/*
 * Bridges a SearchView's query callbacks into an rx Subscriber. Each text change emits a
 * QueryTextEvent with the flag false, and each submit emits one with the flag true, both carrying
 * the binder's search view.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

import rx.Subscriber;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchViewBinder searchHost;
    public final Subscriber subscriber;

    public SearchQueryListener(final SearchViewBinder searchHost, final Subscriber subscriber) {
        this.searchHost = searchHost;
        this.subscriber = subscriber;
    }

    /**
     * Both callbacks dispatch only while the presenter is subscribed. Returning false once it is not
     * leaves the event to SearchView's default handling.
     */
    @Override
    public final boolean onQueryTextChange(final String query) {
        if (!this.subscriber.isUnsubscribed()) {
            // The change event carries the text exactly as SearchView delivered it.
            this.subscriber.onNext(new QueryTextEvent(this.searchHost.searchView, query, false));
            return true;
        }

        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(final String s) {
        if (!this.subscriber.isUnsubscribed()) {
            // The submit event reads the view's current query instead of the string passed to the
            // callback.
            this.subscriber.onNext(new QueryTextEvent(this.searchHost.searchView, this.searchHost.searchView.getQuery(), true));
            return true;
        }

        return false;
    }
}
