package unnamed;

import android.widget.AbsListView;

import org.valrito.noorreader.view.StoreView;

/**
 * Scrolling a StoreView to its last row loads the next page, while the store has more books for
 * the search than the list holds.
 */
public final class StoreScrollListener implements AbsListView.OnScrollListener {
    private final StoreView view;

    public StoreScrollListener(StoreView view) {
        this.view = view;
    }

    @Override
    public void onScrollStateChanged(AbsListView list, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount)
            return;
        ApiListResult page = StoreView.getSearchEngine(view).getResult();
        if (page != null && StoreView.getAdapter(view).getCount() < page.getCount())
            StoreView.loadNextPage(view);
    }
}
