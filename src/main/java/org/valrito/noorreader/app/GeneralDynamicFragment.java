/*
 * Shows a paged list in a fragment and switches among a loading view, an empty view, a failure
 * view and the list itself as pages arrive. onCreateView inflates the layout, builds the adapter
 * through createAdapter, and attaches loadListener and a RefreshListener. It then pushes the
 * stored dataSource and viewHolderFactory into the adapter, so both may be set before or after the
 * view exists. Load callbacks and the adapterObserver both drive the status views, and each
 * decides by whether the adapter currently holds items. onDestroyView removes the observer, the
 * loader listener and the refresh hook that onCreateView added.
 */
package org.valrito.noorreader.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.valrito.android.widget.DynamicRecyclerView;
import org.valrito.noorreader.R;

import unnamed.BaseViewHolder;
import unnamed.LibraryAdapter;
import unnamed.PagedLoader;
import unnamed.PagingAdapter;
import unnamed.PagingListener;
import unnamed.RefreshListener;
import unnamed.StringChecks;
import unnamed.ToastHelper;
import unnamed.ViewHolderFactory;

/**
 * V is the view holder bound to items of type D. Subclasses can override getLayoutResId,
 * createAdapter and onDataLoaded to change the layout, the adapter and what happens after a page
 * loads.
 */
public class GeneralDynamicFragment<V extends BaseViewHolder<D>, D> extends Fragment {
    public DynamicRecyclerView<V, D> recyclerView;
    public LibraryAdapter<V, D> adapter;
    public SwipeRefreshLayout refreshLayout;
    public View loadingLayout;
    public FrameLayout emptyLayout;
    public View emptyView;
    public ImageView failIconView;
    public TextView failHintView;
    public View failLayout;
    /**
     * Loader kept by the fragment itself; setDataSource copies it into adapter.loader, and
     * onCreateView re-applies it when the view is built.
     */
    public PagedLoader<D> dataSource;
    public ViewHolderFactory<V, D> viewHolderFactory;
    /**
     * Read when the view is created and again after each non-empty page; disableSwipeRefresh may
     * only clear it before the view exists.
     */
    public boolean swipeEnabled = true;
    public RefreshListener refreshController;
    /**
     * Last toast shown for a failure while items exist, reused while its view is still on screen.
     */
    public Toast toast;
    public String fragmentTag = "GeneralDynamicFragment";

    /**
     * Hides all three status views so only the list shows; used on cancel, on a non-empty page and
     * when items are inserted.
     */
    public static void hideStatusViews(GeneralDynamicFragment fragment) {
        fragment.loadingLayout.setVisibility(View.GONE);
        fragment.emptyLayout.setVisibility(View.GONE);
        fragment.failLayout.setVisibility(View.GONE);
    }

    /**
     * Added to the adapter in onCreateView. Each callback checks adapter.getItemCount(), so a
     * failure or an empty page that arrives over existing items leaves the list in view.
     */
    public PagingListener loadListener = new PagingListener() {

        @Override
        public void onLoadFinished() {

        }

        @Override
        public void onLoadCanceled() {
            // A cancel clears every status view whatever the item count.
            hideStatusViews(GeneralDynamicFragment.this);
        }

        @Override
        public void onLoadStarted() {
            // The full-screen loading view appears only while adapter.getItemCount() is 0;
            // otherwise the status views stay as they are.
            if (GeneralDynamicFragment.this.adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFailed(int status, String msg) {
            // With no items the failure fills the screen; with items it is only reported as a
            // toast.
            if (GeneralDynamicFragment.this.adapter.getItemCount() == 0) {

                GeneralDynamicFragment fragment = GeneralDynamicFragment.this;
                String error = msg;

                // A null or empty message falls back to the generic receiving-data-failed string.
                if (StringChecks.isEmpty(error))
                    error = ReaderApp.appContext.getString(R.string.receiving_data_failed);

                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.emptyLayout.setVisibility(View.GONE);

                fragment.failHintView.setText(error);
                fragment.failLayout.setVisibility(View.VISIBLE);

                if (fragment.failIconView != null) {
                    // Builds the drawable name from the absolute status, so a status of -3 or 3
                    // looks up ic_error_3; getIdentifier returns 0 when no such drawable exists,
                    // and the icon is then hidden.
                    int resId = fragment.getResources().getIdentifier("ic_error_" + Math.abs(status), "drawable", fragment.getContext().getPackageName());
                    if (resId > 0) {
                        fragment.failIconView.setImageResource(resId);
                        fragment.failIconView.setVisibility(View.VISIBLE);
                    } else
                        fragment.failIconView.setVisibility(View.GONE);
                }
            } else {
                // Over existing items, an empty message shows nothing at all.
                if (StringChecks.isEmpty(msg))
                    return;

                try {
                    // While the previous toast is still showing, its text is replaced instead of
                    // stacking a second toast; exceptions here are caught and ignored.
                    if (toast != null && toast.getView().isShown())
                        toast.setText(msg);
                    else {
                        toast = ToastHelper.getInstance().makeToast(
                                Toast.LENGTH_SHORT, ReaderApp.appContext,
                                msg);
                        toast.show();
                    }
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onPageLoaded(int lastIndex, List models) {
            // A null or empty page shows the empty layout only while adapter.getItemCount() is 0.
            // Otherwise the status views are hidden and onDataLoaded runs.
            if ((models == null || models.size() == 0) && GeneralDynamicFragment.this.adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                hideStatusViews(GeneralDynamicFragment.this);

                // Swipe refresh follows swipeEnabled once a non-empty page arrives.
                refreshLayout.setEnabled(swipeEnabled);
                onDataLoaded();
            }
        }
    };

    /**
     * Keeps the status views in step with changes made straight to the adapter, not only through
     * load callbacks: removing the last item shows the empty view, and an insertion that leaves
     * items hides all status views.
     */
    public RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (GeneralDynamicFragment.this.getAdapter().getItemCount() == 0) {
                failLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (GeneralDynamicFragment.this.getAdapter().getItemCount() > 0)
                hideStatusViews(GeneralDynamicFragment.this);
        }
    };

    /**
     * Prefers the loader actually attached to the adapter, and falls back to the stored dataSource
     * when there is no adapter yet or the adapter has no loader.
     */
    public final PagedLoader<D> getCurrentDataSource() {
        return adapter != null && adapter.loader != null ? adapter.loader : this.dataSource;
    }

    public final void reloadIfEmpty(boolean onlyIfEmpty) {
        // Before onCreateView has built the adapter there is nothing to reload.
        if (adapter == null)
            return;

        // When onlyIfEmpty is false this always resets and reloads. When it is true it does so only
        // if adapter.getItemCount() returns 0.
        if (onlyIfEmpty == false || adapter.getItemCount() == 0) {
            adapter.reset();
            adapter.loadMore();
        }
    }

    /**
     * Stores the loader, then, once the adapter exists, swaps it in only if it differs by equals
     * from the attached one. Passing null detaches the current loader and leaves adapter.loader
     * null; passing an equal loader only updates the field.
     */
    public final void setDataSource(PagedLoader<D> dataSource) {
        this.dataSource = dataSource;
        if (adapter == null)
            return;

        if (dataSource == null || !dataSource.equals(adapter.loader)) {
            PagedLoader oldLoader = adapter.loader;
            if (oldLoader != null) {
                // The adapter's completion listener is removed before the cancel, so results from
                // the old loader no longer reach the adapter.
                oldLoader.unregisterListener(adapter.loadCompleteListener);
                synchronized (oldLoader) {
                    oldLoader.cancelLoad();
                }
                // Tell every listener, last registered first, that the old loader was dropped
                for (int i = adapter.listeners.size() - 1; i >= 0; i--) {
                    PagingListener listener = adapter.listeners.get(i);
                    adapter.loader.getId();
                    listener.onLoadCanceled();
                }
            }
            // The new loader registers the adapter's completion listener under its own id, and
            // reset makes the adapter start over for the new source.
            adapter.loader = dataSource;
            if (dataSource != null)
                dataSource.registerListener(dataSource.getId(), adapter.loadCompleteListener);
            adapter.reset();
        }
    }

    /**
     * Must run before onCreateView: once refreshLayout is set, this throws
     * UnsupportedOperationException.
     */
    public final void disableSwipeRefresh() {
        if (refreshLayout != null)
            throw new UnsupportedOperationException("this function should be called befor create of fragment");

        this.swipeEnabled = false;
    }

    /**
     * Order matters here: the adapter must exist before the paging listener and the
     * RefreshListener are attached. setViewHolderFactory and setDataSource run after that, so
     * values assigned before the adapter existed are pushed into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setLoadingFooterView(view.findViewById(R.id.loading_footer));

        loadingLayout = view.findViewById(R.id.loading_layout);

        emptyLayout = view.findViewById(R.id.empty_layout);
        // A custom emptyView set before creation replaces the layout's default empty content.
        if (this.emptyView != null) {
            emptyLayout.removeAllViews();
            emptyLayout.addView(this.emptyView);
        } else {
            String emptyHint = null;

            if (StringChecks.isNotEmpty(emptyHint)) {
                TextView emptyHintView = emptyLayout.findViewById(R.id.txt_empty_hint);
                emptyHintView.setText(emptyHint);
            }
        }

        failLayout = view.findViewById(R.id.fail_layout);
        failHintView = view.findViewById(R.id.txt_fail_hint);
        failIconView = view.findViewById(R.id.img_fail_icon);
        // Retry resets and reloads only when a dataSource has been set; with none, the button does
        // nothing.
        failLayout.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GeneralDynamicFragment.this.dataSource != null) {
                    PagingAdapter<V, D> pagingAdapter = GeneralDynamicFragment.this.getAdapter();
                    pagingAdapter.reset();
                    pagingAdapter.loadMore();
                }
            }
        });

        adapter = createAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.addPagingListener(loadListener);

        refreshLayout = view.findViewById(R.id.swipe_to_refresh);
        refreshLayout.setColorSchemeResources(R.color.swipe_outside, R.color.swipe_inside, R.color.swipe_inside, R.color.swipe_outside);

        RefreshListener controller = new RefreshListener(adapter, refreshLayout);
        // Hook the controller to the adapter and the swipe layout only once
        synchronized (controller) {
            if (!controller.attached) {
                controller.adapter.addPagingListener(controller);
                controller.refreshLayout.setOnRefreshListener(controller);
                controller.attached = true;
            }
        }
        this.refreshController = controller;
        // swipeEnabled decides whether pull-to-refresh starts enabled.
        this.refreshLayout.setEnabled(swipeEnabled);

        this.setViewHolderFactory(viewHolderFactory);
        this.setDataSource(dataSource);

        // The observer is registered last and is unregistered again in onDestroyView.
        getAdapter().registerAdapterDataObserver(adapterObserver);

        return view;
    }

    /**
     * Undoes onCreateView: detaches the observer, stops the current loader and unhooks the refresh
     * controller if it is still attached, so a later onCreateView can attach fresh ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getAdapter().unregisterAdapterDataObserver(adapterObserver);

        if (adapter.loader != null) {
            adapter.loader.unregisterListener(adapter.loadCompleteListener);
            adapter.loader.cancelLoad();
        }

        RefreshListener controller = this.refreshController;
        if (controller != null) {
            synchronized (controller) {
                if (controller.attached) {
                    controller.adapter.removePagingListener(controller);
                    controller.refreshLayout.setOnRefreshListener(null);
                    controller.attached = false;
                }
            }
        }
    }

    /**
     * Stores the factory and hands it to the adapter once the adapter exists; before that,
     * onCreateView applies it.
     */
    public final void setViewHolderFactory(ViewHolderFactory<V, D> viewHolderFactory) {
        this.viewHolderFactory = viewHolderFactory;
        if (adapter != null)
            adapter.viewHolderFactory = viewHolderFactory;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Resets and reloads even when items are present.
     */
    public void reload() {
        reloadIfEmpty(false);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Hook called after each non-empty page, once the status views are hidden; empty here.
     */
    public void onDataLoaded() {

    }

    /**
     * Returns the same adapter field, typed as PagingAdapter.
     */
    public PagingAdapter<V, D> getAdapter() {
        return adapter;
    }


    public int getLayoutResId() {
        return R.layout.recycler_view_with_swipe_and_loading;
    }

    /**
     * Called once per onCreateView; override to supply a different adapter.
     */
    public LibraryAdapter<V, D> createAdapter(Context context) {
        return new LibraryAdapter<>(context);
    }

}
