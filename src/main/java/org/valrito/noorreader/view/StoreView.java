/*
 * A paged store list backed by a SearchEngine. The constructor posts retryRunnable, registers
 * adapterObserver on the engine, inflates the layout and reads the page size. loadPage runs only
 * while the network is connected and no load is active; it shows the footer, sets the engine's
 * range from the current item count and pageSize, marks loading active and starts a PageLoadTask,
 * and otherwise posts retryRunnable. The listener, task and observer classes reach the private
 * state through the static accessors. networkConnected and refreshRequested are static, so they
 * are shared by every StoreView and set from outside the instance.
 */
package org.valrito.noorreader.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.ConnectivityHelper;
import unnamed.CountListener;
import unnamed.NetworkUtils;
import unnamed.AppSettings;
import unnamed.PageLoadTask;
import org.valrito.noorreader.store.SearchEngine;
import unnamed.StoreAdapter;
import unnamed.StoreAdapterObserver;
import unnamed.StoreItemClickListener;
import unnamed.StoreRetryRunnable;
import unnamed.StoreScrollListener;
import unnamed.PageViewStyleables;
import unnamed.TextTransformer;

public class StoreView extends LinearLayout {
    private ListView listView;
    private RelativeLayout footer;
    private TextView loadingText;
    private StoreAdapter adapter;
    private CountListener countListener;
    private int pageSize;
    private SearchEngine searchEngine;
    /**
     * True when the last setQuery call in search returned true; reported by hasSearchResults.
     */
    private boolean searchMatched = false;
    private AdapterView.OnItemClickListener itemClickListener = new StoreItemClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new StoreScrollListener(this);
    /**
     * Keeps loadPage from starting a second PageLoadTask while one is active; it is set true in
     * loadPage and changed by others through applyPageLoadingIsActive.
     */
    private boolean pageLoading = false;

    private Runnable retryRunnable = new StoreRetryRunnable(this);
    private Context context;
    /**
     * Static, so every StoreView sees one value; NetworkStateChangedReceiver writes it on each
     * connectivity broadcast.
     */
    private static boolean networkConnected = false;
    public int currentPage=0;
    private DataSetObserver adapterObserver = new StoreAdapterObserver(this);
    private TextTransformer searchSuggestions;
    private String searchQuery = "";
    /**
     * Static flag set to true by reload, and changed elsewhere only through setRefreshRequested.
     */
    private static boolean refreshRequested = false;
    private DataSetObserver pageLoadingFinishedObserver;

    public static StoreAdapter getAdapter(StoreView view) {
        return view.adapter;
    }

    public static void applyFooterVisibility(StoreView view, int visibility) {
        view.setFooterVisibility(visibility);
    }

    public static void applyPageLoadingIsActive(StoreView view, boolean active) {
        view.setPageLoadingIsActive(active);
    }

    /**
     * Returns its argument, so a caller can set the flag and test it in one expression.
     */
    public static boolean setNetworkConnected(boolean connected) {
        StoreView.networkConnected = connected;
        return connected;
    }

    public static String getSearchQuery(StoreView view) {
        return view.searchQuery;
    }

    public static boolean setRefreshRequested(boolean requested) {
        StoreView.refreshRequested = requested;
        return requested;
    }

    public static CountListener getCountListener(StoreView view) {
        return view.countListener;
    }

    public static int getPageSize(StoreView view) {
        return view.pageSize;
    }

    public static void loadNextPage(StoreView view) {
        view.loadPage();
    }

    public static SearchEngine getSearchEngine(StoreView view) {
        return view.searchEngine;
    }

    public static boolean isNetworkConnected() {
        return networkConnected;
    }

    public static Runnable getRetryRunnable(StoreView view) {
        return view.retryRunnable;
    }

    public static boolean isRefreshRequested() {
        return refreshRequested;
    }

    public static RelativeLayout getFooter(StoreView view) {
        return view.footer;
    }

    public static DataSetObserver getPageLoadingFinishedObserver(StoreView view) {
        return view.pageLoadingFinishedObserver;
    }

    public static TextTransformer getSearchSuggestions(StoreView view) {
        return view.searchSuggestions;
    }

    public StoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // View.post queues retryRunnable rather than running it now, so it runs after
        // construction.
        post(retryRunnable);
        searchEngine = new SearchEngine();
        searchEngine.registerObserver(adapterObserver);
        inflate(context, R.layout.store_view_layout, this);

        final TypedArray ta = context.obtainStyledAttributes(attrs, PageViewStyleables.StoreView);
        // Defaults to 20 items per page when storePageSize is not set.
        pageSize = ta.getInteger(R.styleable.StoreView_storePageSize, 20);
        ta.recycle();

        searchSuggestions = new TextTransformer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = findViewById(R.id.book_List);
        footer = findViewById(R.id.footer);
        loadingText = footer.findViewById(R.id.loading_text);
        loadingText.setTypeface(AppSettings.getInstance().getBodyTypeface());

        adapter = new StoreAdapter(this, getContext(), null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Synchronized like loadPage and reload, so the loading flag changes under the view's lock.
     */
    private synchronized void setPageLoadingIsActive(boolean active) {
        pageLoading = active;
    }

    public boolean hasSearchResults() {
        return searchMatched;
    }

    /**
     * Marks a refresh before loading, but loadPage still returns without loading if a page is
     * already being fetched.
     */
    public synchronized void reload() {
        refreshRequested = true;
        loadPage();

    }

    private synchronized void loadPage() {
        if (NetworkUtils.isConnected(context)) {
            if (pageLoading)
                return;

            setFooterVisibility(VISIBLE);
            // Passes the adapter's current item count and pageSize to the engine, so with 40 items
            // loaded and a page size of 20 the range is set as (40, 20).
            searchEngine.setRange(adapter.getCount(), pageSize);
            setPageLoadingIsActive(true);
            new PageLoadTask(this, null).execute();
        } else
            post(retryRunnable);
    }

    public void setPageLoadingFinishedObserver(DataSetObserver observer) {
        pageLoadingFinishedObserver = observer;
    }

    private void setFooterVisibility(int visibility) {
        // footer is null until onFinishInflate runs, and the check makes early calls do nothing.
        if (footer != null)
            footer.setVisibility(visibility);
    }

    /**
     * Clears the loaded items and sets the query without loading a page; the same text is passed
     * as both setQuery arguments, and a rejected query clears the suggestion pattern to "" and
     * sets searchMatched to false. The domain is set last, whatever the query result.
     */
    public void search(String text, String domain) {
        searchQuery = text;
        clearAdapter();
        if (searchEngine.setQuery(text, text)) {
            searchMatched = true;
            searchSuggestions.setPattern(text);
        } else {
            searchMatched = false;
            searchSuggestions.setPattern("");
        }
        searchEngine.setDomain(domain);
    }

    public void clearAdapter() {
        adapter.clearItems();
    }

    public void clearSearch() {
        // Runs search with an empty text and domain, which also clears the adapter.
        search("","");
    }

    public boolean hasItems() {
        return adapter.getCount() > 0;
    }

    /**
     * Updates the shared static networkConnected flag on each broadcast it receives, based on
     * NetworkUtils.isConnected at that moment.
     */
    public static class NetworkStateChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(context)) {
                StoreView.setNetworkConnected(true);
            } else {
                StoreView.setNetworkConnected(false);
            }
        }

    }
}
