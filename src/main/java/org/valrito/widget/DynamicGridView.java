/*
 * Grid that asks a DynamicBaseAdapter for more pages as the user scrolls to the bottom. The scroll
 * listener is installed in the constructor, sets loadingMore and calls loadNextPage. The adapter
 * reports back through adapterListener, which shows or hides an optional footer view, counts
 * failed loads and marks the end of data. Image loading is paused while the grid moves and resumed
 * when it stops. Only setAdapter(DynamicBaseAdapter) may be used, because the ListAdapter overload
 * throws.
 */
package org.valrito.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

import unnamed.DynamicBaseAdapter;
import unnamed.ImageLoader;

public class DynamicGridView<T> extends GridView {

    private DynamicBaseAdapter adapter;
    /**
     * Set once a page arrives with fewer items than the page size, and cleared only by onCleared.
     */
    private boolean endReached;
    // consecutive failed page loads; reset on a successful load or when the adapter is cleared.
    private int loadCount;
    // this boolean set true while query for new page apply.
    private boolean loadingMore;

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // load the next page once the last item is visible, unless a load is running,
            // the end is reached or two loads in a row have failed.
            if (adapter != null && !endReached && !loadingMore && loadCount < 2) {
                // The load starts when no items remain below the visible range, e.g. total 30,
                // first 24 and visible 6 give 30 - 30 = 0.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 0) {
                    // Set before the request so that later onScroll calls do not send a second
                    // request.
                    loadingMore = true;
                    adapter.loadNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is the idle scroll state, so images load only while the grid is still.
            if (scrollState == 0) {
                ImageLoader.getInstance().resume();
            } else {
                ImageLoader.getInstance().pause();
            }
        }
    };

    private DynamicBaseAdapter.AdapterListener<T> adapterListener = new DynamicBaseAdapter.AdapterListener<T>() {

        @Override
        public void onPageLoaded(int page, int pageSize, List<T> models) {
            hideFooter();
            loadCount = 0;
            // A null page or a short one, e.g. 12 models for a page size of 20, means there is no
            // more data.
            if (models == null || models.size() < pageSize) {
                endReached = true;
            }

            // Scrolls only when rows existed before this page, so the first page keeps its
            // position; the post waits for layout, and adding getNumColumns moves down one row.
            if (models != null && models.size() > 0 && getCount() - models.size() > 0) {
                DynamicGridView.this.post(new Runnable() {
                    public void run() {
                        smoothScrollToPosition(getLastVisiblePosition()+getNumColumns());
                    }
                });
            }
        }

        @Override
        public void onPageLoading(int page) {
            showFooter();
        }

        @Override
        public void onPageLoadFailed(int page, int pageSize) {
            hideFooter();
            loadCount++;
        }

        @Override
        public void onCleared() {
            hideFooter();
            loadCount = 0;
            endReached = false;
        }
    };

    private View loadingMoreView;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(scrollListener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        throw new UnsupportedOperationException("This method is unsupported, use setAdapter(DynamicBaseAdapter mAdapter) instead of it.");
    }

    public void setAdapter(DynamicBaseAdapter<T> adapter) {
        if (adapter != null) {
            // Detaches the old adapter and resets the footer, the failure count and the end flag
            // before the new adapter is attached.
            if (this.adapter != null) {
                this.adapter.removeListener(adapterListener);
                adapterListener.onCleared();
            }
            this.adapter = adapter;
            this.adapter.addListener(adapterListener);
            super.setAdapter(this.adapter);
        }
    }

    private void showFooter() {
        // The flag changes at once, while the visibility change is posted to the view's message
        // queue.
        loadingMore = true;
        post(new Runnable() {
            @Override
            public void run() {
                setFooterVisibility(VISIBLE);
            }
        });
    }

    private void hideFooter() {
        loadingMore = false;
        post(new Runnable() {
            @Override
            public void run() {
                setFooterVisibility(GONE);
            }
        });
    }

    private void setFooterVisibility(int visibility) {
        // The footer calls do nothing until setLoadingMoreView supplies a view.
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(visibility);
        }
    }

    public void setLoadingMoreView(View loadingMore) {
        this.loadingMoreView = loadingMore;
    }
}
