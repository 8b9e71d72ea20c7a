package unnamed;

import rx.android.MainThreadSubscription;

/**
 * Ends a subscription to a search view's queries: the view's query listener is taken off.
 */
public final class SearchViewCloseListener extends MainThreadSubscription {
    public final SearchViewBinder binder;

    public SearchViewCloseListener(SearchViewBinder binder) {
        this.binder = binder;
    }

    @Override
    protected void onUnsubscribe() {
        binder.searchView.setOnQueryTextListener(null);
    }
}
