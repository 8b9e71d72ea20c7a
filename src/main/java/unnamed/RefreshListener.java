/*
 * Links a SwipeRefreshLayout to a PagingAdapter. A pull gesture calls reset and then loadMore on
 * the adapter. The spinner is shown when a load starts and hidden when a page arrives or a load
 * finishes, fails or is canceled.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener, PagingListener {

    public SwipeRefreshLayout refreshLayout;
    public PagingAdapter adapter;
    public boolean refreshing;
    public boolean attached;

    public RefreshListener(PagingAdapter adapter, SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
    }

    @Override
    public void onRefresh() {
        PagingAdapter presenter = this.adapter;
        // reset runs before loadMore, so the load that follows begins from the reset state.
        presenter.reset();
        presenter.loadMore();
    }

    @Override
    public void onPageLoaded(final int count, final List items) {
        // The page's count and items are ignored; only the spinner is turned off.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadStarted() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onLoadFinished() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadFailed(int errorCode, String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadCanceled() {
        refreshLayout.setRefreshing(false);
    }
}
