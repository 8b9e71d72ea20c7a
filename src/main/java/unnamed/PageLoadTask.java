package unnamed;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;

import org.valrito.noorreader.store.SearchEngine;
import org.valrito.noorreader.view.StoreView;

/**
 * Loads one page of a StoreView's search off the main thread, then hands it to the search's
 * observers (the view's list), hides the view's loading footer and tells its page-loading-finished
 * observer. A reload the view asked for starts again from the first page and replaces the list.
 */
public final class PageLoadTask extends AsyncTask<Void, Void, ApiListResult> {
    private final StoreView view;
    private final SearchEngine engine;
    private final boolean refresh;

    /**
     * engine: the search to run, null for the view's own.
     */
    public PageLoadTask(StoreView view, SearchEngine engine) {
        this.view = view;
        this.engine = engine != null ? engine : StoreView.getSearchEngine(view);
        refresh = StoreView.isRefreshRequested();
        if (refresh) {
            StoreView.setRefreshRequested(false);
            this.engine.setRange(0, StoreView.getPageSize(view));
        }
    }

    @Override
    protected ApiListResult doInBackground(Void... params) {
        return engine.search();
    }

    @Override
    protected void onPostExecute(ApiListResult page) {
        StoreView.applyPageLoadingIsActive(view, false);
        StoreView.applyFooterVisibility(view, View.GONE);
        boolean failed = page == null || page.hasError();
        if (refresh) {
            // A failed reload stays asked for, so the next try starts from the first page again.
            if (failed)
                StoreView.setRefreshRequested(true);
            else
                StoreView.getAdapter(view).clearItems();
        }
        engine.publish(page);
        DataSetObserver finished = StoreView.getPageLoadingFinishedObserver(view);
        if (finished != null)
            finished.onChanged();
    }
}
