package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

/**
 * Keeps the swipe-to-refresh spinner in step with the paging adapter's loading state.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener, PagingListener {

    public SwipeRefreshLayout refreshLayout;
    public PagingAdapter presenter;
    public boolean refreshing;

    public RefreshListener(PagingAdapter presenter, SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        PagingAdapter presenter = this.presenter;
        // Reset comes before load so the reload starts from a cleared adapter.
        presenter.reset();
        presenter.load();
    }

    @Override
    public void onItemsLoaded(final int startPosition, final List items) {
        // Every end of loading, including an error, stops the spinner.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showError(int errorId, String error) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }
}
