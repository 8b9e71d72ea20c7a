/*
 * List view that requests more items from its adapter when scrolling reaches the end of the list,
 * and forwards scroll events to the listener given to setOnScrollListener. A load request or the
 * adapter's load callback sets the loading flag, shows the loading view and turns off footer
 * dividers. The next data change clears the flag and turns the dividers back on.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.BindableView;
import unnamed.DynamicBaseAdapter;
import unnamed.LoadMoreListener;

public class DynamicListView<V extends View & BindableView<D>, D> extends ListView {
	private DynamicBaseAdapter<V, D> adapter;
	private View loadingMoreView;
	private boolean allDataLoaded, loading;
	private AbsListView.OnScrollListener userScrollListener;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered through super so that the override stores only the user's listener.
		super.setOnScrollListener(internalScrollListener);
	}

	private AbsListView.OnScrollListener internalScrollListener = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (adapter != null && !allDataLoaded && !loading) {
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				int itemsLeft = totalItemCount - lastVisibleItem;
				if (itemsLeft <= 0) {
					// Set before loadMore so that scroll events during the load do not request
					// again.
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
		throw new UnsupportedOperationException("This method is unsupported, use setAdapter(DynamicBaseAdapter adapter) instead of it.");
	}

	public void setAdapter(DynamicBaseAdapter<V, D> adapter) {
		// Only the data observer is detached from the previous adapter.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		try {
			this.adapter = adapter;
			super.setAdapter(adapter);
		} catch (Exception e) {
		}
		// A null adapter is stored and passed to the base view before this check rejects it.
		if (this.adapter == null)
			throw new IllegalArgumentException("Adapter can not be null.");
		this.adapter.addLoadMoreListener(loadListener);
		this.adapter.registerDataSetObserver(dataObserver);
	}

	public void setLoadingMoreView(View loadingMoreView) {
		// The previous loading view is taken out of the footer views before the reference is
		// replaced.
		if (this.loadingMoreView != null)
			this.removeFooterView(this.loadingMoreView);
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
			loading = false;
			setFooterDividersEnabled(true);
		}
	};

	private void showLoadingView() {
		loading = true;
		// Footer dividers stay off until the next data change.
		setFooterDividersEnabled(false);
		post(new Runnable() {

			@Override
			public void run() {
				if (loadingMoreView != null) {
					loadingMoreView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}
}
