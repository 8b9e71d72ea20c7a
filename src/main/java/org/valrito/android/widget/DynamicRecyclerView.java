/*
 * RecyclerView that pages data in through a PagingAdapter. Scrolling down, attaching or setting an
 * adapter calls checkLoadMore, which asks the adapter for more once the visible rows come within
 * loadMoreThreshold of the end. The adapter answers through loadListener, and the shared loading
 * and reachedEnd flags block a second request while one is pending. Only a LinearLayoutManager is
 * accepted, and the inherited setAdapter(Adapter) throws, so every adapter must go through the
 * typed setter.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseViewHolder;
import unnamed.PagingAdapter;
import unnamed.PagingListener;
import unnamed.ViewRunnable;

public class DynamicRecyclerView<V extends BaseViewHolder<D>, D> extends RecyclerView {

    public interface ScrollStateListener {

        void onScrollStateChanged(int state);

    }

    /** The adapter's load callbacks; recyclerView is the view they act on. */
    public abstract class LoadStateListener implements PagingListener<D> {
        /**
         * Captures the outer instance, so code that is given this listener can reach the view it
         * drives.
         */
        public final DynamicRecyclerView<V, D> recyclerView = DynamicRecyclerView.this;
    }

    public static final int INITIAL_INDEX = 0;

    public PagingAdapter<V, D> dataAdapter;
    public boolean loading;
    /**
     * Set when a page comes back short. onLoadCanceled and setAdapter clear it.
     */
    public boolean reachedEnd;
    /**
     * Number of rows left past the visible window at or below which checkLoadMore asks for more.
     */
    public int loadMoreThreshold = 3;

    public View loadingHeaderView;
    public View loadingFooterView;

    public LoadStateListener loadListener;
    public ArrayList<ScrollStateListener> scrollListeners;
    public DynamicRecyclerView<V, D>.SnapToStartScroller smoothScroller;

    public DynamicRecyclerView(Context context) {
        this(context, null);
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView,
                          int dx, int dy) {
                // Only a downward scroll brings the end nearer, so upward scrolls never request
                // data.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        };
        this.loadListener = new LoadStateListener() {
            @Override
            public final void onPageLoaded(int n, List<D> moreData) {
                hideLoadingViews();
                // n is the requested page size. For example, n = 10 with 7 items back means no
                // further pages, and a null list is treated the same way.
                if (moreData == null || moreData.size() < n) {
                    reachedEnd = true;
                }
                LinearLayoutManager llm = (LinearLayoutManager) DynamicRecyclerView.this.getLayoutManager();
                int itemCount = llm.getItemCount();
                int lastItem = llm.findLastVisibleItemPosition();
                // For example, with 30 items after a 10-item page and last visible index 19, 30 -
                // 10 = 20 <= 20, so the user was at the old end and a position runnable is posted
                // 100 ms later.
                if (moreData != null && moreData.size() > 0 && itemCount - moreData.size() <= lastItem + 1) {
                    DynamicRecyclerView.this.postDelayed(new ScrollPositionRunnable(this, lastItem, llm), 100);
                }
            }

            @Override
            public final void onLoadCanceled() {
                hideLoadingViews();
                // A cancelled load does not prove the end was reached, so later scrolls may ask
                // again.
                reachedEnd = false;
            }

            @Override
            public final void onLoadFinished() {
                hideLoadingViews();

            }

            @Override
            public final void onLoadFailed(int errorCode, String errorMessage) {
                hideLoadingViews();
            }

            @Override
            public final void onLoadStarted() {
                loading = true;
                DynamicRecyclerView.this.post(new ViewRunnable(DynamicRecyclerView.this));

            }
        };
        this.addOnScrollListener(scrollListener);
        this.scrollListeners = new ArrayList<ScrollStateListener>();
        this.smoothScroller = new SnapToStartScroller(context);
    }

    @Override
    public final void onScrollStateChanged(int state) {
        int n = this.scrollListeners.size();

        // Walks the list backwards, so the most recently added listener runs first.
        while (--n >= 0) {
            this.scrollListeners.get(n).onScrollStateChanged(state);
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rechecks on attach because a list short enough to fit on screen never scrolls and so
        // never triggers loading.
        this.checkLoadMore();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only attached children are visited, so holders waiting in the recycler pool are not
        // told.
        for (int i = 0; i < this.getChildCount(); ++i) {
            BaseViewHolder holder = (BaseViewHolder) this.getChildViewHolder(this.getChildAt(i));
            holder.onParentDetached();
        }

    }

    @Override
    public final void setAdapter(Adapter adapter) {
        throw new UnsupportedOperationException("This method is unsupported, use setAdapter(DynamicBaseAdapter mAdapter) instead of it.");
    }

    @Override
    public PagingAdapter<V, D> getAdapter() {
        return this.dataAdapter;
    }

    public void setAdapter(PagingAdapter<V, D> adapter) {
        // A null adapter is ignored, and the current adapter stays in place.
        if (adapter == null) {
            return;
        }

        // Detaches the listener from the old adapter and hides its loading views before switching.
        if (this.dataAdapter != null) {
            this.dataAdapter.removePagingListener(this.loadListener);
            this.hideLoadingViews();
        }
        this.dataAdapter = adapter;
        // A new data source may have more pages, so the end flag is cleared before the first
        // checkLoadMore.
        this.reachedEnd = false;
        this.dataAdapter.addPagingListener(this.loadListener);
        super.setAdapter(this.dataAdapter);
        this.checkLoadMore();
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // checkLoadMore and onPageLoaded cast the layout manager to LinearLayoutManager, so any
        // other type is refused here.
        if (!(layout instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("This type of RecyclerView Only support LinearLayoutManager!");
        }
        super.setLayoutManager(layout);
    }

    // Requests more data when the list is empty or close enough to its end.
    public final void checkLoadMore() {
        LinearLayoutManager llm = (LinearLayoutManager) this.getLayoutManager();
        if (llm != null && this.dataAdapter != null && !this.reachedEnd && !this.loading) {
            int visibleItemCount = llm.getChildCount();
            int targetItemCount = llm.getItemCount();
            int firstItem = llm.findFirstVisibleItemPosition();
            // For example, with 20 items, first visible 14 and 4 visible, 20 - (14 + 4) = 2 <= 3,
            // so loading starts. An empty list always loads. The loading flag is set before
            // loadMore so that later scroll events skip the request.
            if (targetItemCount == 0 || targetItemCount - (firstItem + visibleItemCount) <= this.loadMoreThreshold) {
                this.loading = true;
                this.dataAdapter.loadMore();
            }
        }
    }

    /**
     * Clears the loading flag at once, but changes visibility in a runnable posted to the view's
     * UI thread.
     */
    public final void hideLoadingViews() {
        this.loading = false;
        this.post(new Runnable() {
            public void run() {
                if (loadingHeaderView != null) {
                    loadingHeaderView.setVisibility(View.GONE);
                }
                if (loadingFooterView != null) {
                    loadingFooterView.setVisibility(View.GONE);
                }

            }
        });
    }

    public void setLoadingMoreThreshold(int loadingMoreThreshold) {
        this.loadMoreThreshold = loadingMoreThreshold;
    }

    public void setLoadingHeaderView(View loadingHeaderView) {
        this.loadingHeaderView = loadingHeaderView;
    }

    public void setLoadingFooterView(View loadingFooterView) {
        this.loadingFooterView = loadingFooterView;
    }

    /**
     * Scrolls at 100 / densityDpi ms per pixel, which is about 0.24 ms at 420 dpi. It aligns the
     * target's bottom edge with the list's bottom edge.
     */
    public final class SnapToStartScroller extends LinearSmoothScroller {

        public SnapToStartScroller(Context context) {
            super(context);
        }

        @Override
        public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 100.0F / displayMetrics.densityDpi;
        }

        @Override
        public final int getVerticalSnapPreference() {
            return SNAP_TO_END;
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            return super.computeScrollVectorForPosition(targetPosition);
        }
    }

}
