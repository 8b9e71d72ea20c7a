package unnamed;

import android.database.DataSetObserver;

import org.valrito.noorreader.view.StoreView;

/**
 * Watches a StoreView's search: a page that arrives goes into the list and its total to the
 * view's count listener; a page that failed is asked for again after a while.
 */
public final class StoreAdapterObserver extends DataSetObserver {
    private final StoreView view;

    public StoreAdapterObserver(StoreView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        ApiListResult page = StoreView.getSearchEngine(view).getResult();
        StoreView.getAdapter(view).addItems(page.getData());
        CountListener countListener = StoreView.getCountListener(view);
        if (countListener != null)
            countListener.onCountChanged(page.getCount());
    }

    @Override
    public void onInvalidated() {
        view.postDelayed(StoreView.getRetryRunnable(view), StoreRetryRunnable.DELAY);
    }
}
