/*
 * List that asks a DynamicBaseAdapter for more pages as the user nears the end. setAdapter
 * registers adapterListener and only then installs the scroll listener, which sets pageLoading and
 * calls loadNextPage. The adapter's callbacks post showFooterRunnable or hideFooterRunnable to
 * toggle an inflated footer and the pageLoading flag, count failed loads, mark the end of data and
 * notify an optional ListUpdateListener. Image loading is paused while the list scrolls.
 */
package org.valrito.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import unnamed.DynamicBaseAdapter;
import unnamed.FontApplier;
import unnamed.ImageLoader;

public class DynamicListView<T> extends ListView {

    private DynamicBaseAdapter adapter;

    private boolean loadMoreEnabled = true;
    private ListUpdateListener listUpdateListener;
    private View footerView;
    private boolean pageLoading;
    private boolean endReached;
    // consecutive failed page loads; reset on a successful load or when the adapter is cleared.
    private int loadCount;

    private OnScrollListener scrollListener = new OnScrollListener() {
        // This is the number of items left below the visible range at which a load starts; 0 means
        // the last item must be visible.
        int threshold = 0;
        int spare = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // load the next page once the end of the list is near, unless a load is running,
            // the end is reached or two loads in a row have failed.
            if (adapter != null && !endReached && !pageLoading && loadCount < 2) {
                // For example, total 50, first 40 and visible 10 give 0, which is within the
                // threshold, so the next page is requested.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= threshold) {
                    setPageLoadingIsRunning(true);
                    adapter.loadNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is idle, so image loading resumes only when scrolling stops.
            if (scrollState == 0) {
                ImageLoader.getInstance().resume();
            } else {
                ImageLoader.getInstance().pause();
            }
        }
    };

    private Runnable showFooterRunnable = new Runnable() {
        @Override
        public void run() {
            setFooterVisibility(VISIBLE);
            setFooterDividersEnabled(true);
            // Keeps pageLoading true while the footer shows, matching the flag that onScroll
            // already set.
            setPageLoadingIsRunning(true);
        }
    };

    private Runnable hideFooterRunnable = new Runnable() {
        @Override
        public void run() {
            setFooterVisibility(GONE);
            setFooterDividersEnabled(false);
            setPageLoadingIsRunning(false);
        }
    };

    private DynamicBaseAdapter.AdapterListener<T> adapterListener = new DynamicBaseAdapter.AdapterListener<T>() {
        @Override
        public void onPageLoaded(int page, int pageSize, List<T> models) {
            post(hideFooterRunnable);
            loadCount = 0;
            // A null page or one shorter than pageSize, e.g. 12 of 20, ends further loading until
            // onCleared.
            if (models == null || models.size() < pageSize) {
                endReached = true;
            }

            if (listUpdateListener != null) {
                listUpdateListener.onListUpdated();
            }

            // Footer rows are subtracted so they don't count as earlier items. For example, 41
            // rows with 1 footer and 20 new models leave 20 earlier rows, so the list scrolls one
            // item after layout. On the first page the result is 0 and nothing scrolls.
            if (models != null && models.size() > 0 && getCount() - getFooterViewsCount() - models.size() > 0) {
                DynamicListView.this.post(new Runnable() {
                    public void run() {
                        smoothScrollToPosition(getLastVisiblePosition() + 1);
                    }
                });
            }

        }

        @Override
        public void onPageLoading(int page) {
            post(showFooterRunnable);
        }

        @Override
        public void onPageLoadFailed(int page, int pageSize) {
            post(hideFooterRunnable);
            loadCount++;
        }

        @Override
        public void onCleared() {
            post(hideFooterRunnable);
            loadCount = 0;
            endReached = false;
        }
    };

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        throw new UnsupportedOperationException("This method is unsupported, use setAdapter(DynamicBaseAdapter adapter) instead of it.");
    }

    public void setAdapter(DynamicBaseAdapter<T> adapter) {

        try {
            this.adapter = adapter;
            super.setAdapter(this.adapter);
        } catch (Exception e) {
        }

        // Exceptions from super.setAdapter are ignored, and a null adapter is rejected only here,
        // after the field and the superclass have already received it.
        if (this.adapter == null) {
            throw new IllegalArgumentException("Adapter can not be null.");
        }

        // Resets the end and failure state so the new adapter can be paged from the start.
        endReached = false;
        loadCount = 0;
        this.adapter.addListener(adapterListener);

        // The scroll listener is attached only here, so no page is requested before an adapter
        // exists.
        setOnScrollListener(scrollListener);
    }

    public void addFooter(int layoutId, Typeface typeface) throws Exception {
        // Only one footer may be added, and a second call throws.
        if (footerView != null) {
            throw new Exception("Footer is currently added!");
        }

        footerView = View.inflate(getContext(), layoutId, null);

        if (footerView != null) {
            addFooterView(footerView);
            FontApplier.applyTypeface(footerView, typeface);
            // The footer is hidden through the posted runnable right after adding and stays hidden
            // until a page starts loading.
            post(hideFooterRunnable);
        }
    }

    public void setFooter(int layoutId) throws Exception {
        addFooter(layoutId, null);
    }

    /**
     * All writes to pageLoading, from onScroll and from both footer runnables, pass through this
     * synchronized setter.
     */
    private synchronized void setPageLoadingIsRunning(boolean running) {
        pageLoading = running;
    }

    private void setFooterVisibility(int visibility) {
        if (footerView != null) {
            footerView.setVisibility(visibility);
        }
    }

    public void setListUpdateListener(ListUpdateListener listUpdateListener) {
        this.listUpdateListener = listUpdateListener;
    }

    /**
     * Called after each successful page load, before the optional scroll.
     */
    public interface ListUpdateListener {
        public void onListUpdated();
    }

}
