/*
 * Grid view that asks its adapter for more items once scrolling reaches the last item, and shows
 * an optional loading view while a load runs. An internal scroll listener does this check and then
 * forwards each event to the listener given to setOnScrollListener. The loading flag is set when a
 * load is requested or reported by the adapter, and cleared when the adapter's data changes, which
 * blocks repeat requests in between.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import unnamed.BindableView;
import unnamed.DynamicBaseAdapter;
import unnamed.LoadMoreListener;

public class DynamicGridView<V extends View & BindableView<D>, D> extends GridView {
	private DynamicBaseAdapter<V, D> adapter;
	private View loadingMoreView;
	private boolean allDataLoaded, loading;
	private AbsListView.OnScrollListener userScrollListener;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered through super so that the override below does not store it as the user's
		// listener.
		super.setOnScrollListener(internalScrollListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (adapter != null && !allDataLoaded && !loading) {
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				int itemsLeft = totalItemCount - lastVisibleItem;
				// Example: first 10, visible 5, total 15 gives 0 items left and starts a load.
				if (itemsLeft <= 0) {
					// Set before loadMore so that further scroll events during the load do not
					// request again.
					loading = true;
					adapter.loadMore();
				}
			}

			if (userScrollListener != null)
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null)
				userScrollListener.onScrollStateChanged(view, scrollState);
		}
	};

	@Override
	public final void setAdapter(ListAdapter adapter) {
		// The base setter is closed off so that every adapter gets the load listener and the data
		// observer.
		throw new UnsupportedOperationException("This method is unsupported, use setAdapter(DynamicBaseAdapter mAdapter) instead of it.");
	}

	public void setAdapter(DynamicBaseAdapter<V, D> adapter) {
		if (adapter == null)
			return;

		// The previous adapter is detached and its loading view hidden before the new one is wired
		// in.
		if (this.adapter != null) {
			this.adapter.removeLoadMoreListener(loadListener);
			this.adapter.unregisterDataSetObserver(dataObserver);
			hideLoadingView();
		}
		this.adapter = adapter;
		this.adapter.addLoadMoreListener(loadListener);
		this.adapter.registerDataSetObserver(dataObserver);
		// super is needed here because this class's own ListAdapter overload throws.
		super.setAdapter(this.adapter);
	}

	public void setLoadingMoreView(View loadingMoreView) {
		this.loadingMoreView = loadingMoreView;
	}

	private LoadMoreListener<D> loadListener = new LoadMoreListener<D>() {
		@Override
		public void onLoadMore(int count) {
			showLoadingView();
		}
	};

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			hideLoadingView();
		}
	};

	private void showLoadingView() {
		loading = true;
		// The flag changes at once on the calling thread, while the visibility change runs later
		// on the UI thread through post.
		post(new Runnable() {
			@Override
			public void run() {
				if (loadingMoreView != null) {
					loadingMoreView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideLoadingView() {
		loading = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (loadingMoreView != null) {
					loadingMoreView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		userScrollListener = l;
	}
}
