/*
 * Shows library series as cards in a recycler view whose layout follows the saved card view mode
 * (simple list, full list or grid). The mode is read from preferences in the constructor and again
 * when the options menu is built, where it picks the display icon. updateLayoutManager turns that
 * mode and the window width into a layout manager, span count and spacing decoration, and
 * CardViewFactory inflates the matching card layout. An event-bus subscriber, registered in
 * onCreateView and unregistered in onDestroyView, keeps the adapter in step with library, shelf,
 * read-date and subscription changes.
 */
package org.valrito.noorreader.library.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseViewHolder;
import unnamed.BookCardHolder;
import unnamed.ClickHandler;
import unnamed.GridSpacingDecoration;
import unnamed.LibraryAdapter;
import unnamed.LibraryListAdapter;
import unnamed.PagedLoader;
import unnamed.Series;
import unnamed.ViewHolderFactory;

public class LibraryFragment extends GeneralDynamicFragment<BookCardHolder, Series> {

    public enum FragmentType {
        GENERAL, SHELF
    }

    /**
     * Handed to every card holder as its textTransformer when CardViewFactory creates it.
     */
    public ClickHandler coverLoader;
    public Configuration.CardViewMode cardViewMode;
    /**
     * Spacing for FULL mode: medium border on the left and right only, nothing above or below.
     */
    public GridSpacingDecoration listSpacing = new GridSpacingDecoration(ReaderApp.appContext, R.dimen.border_width_medium, 0, R.dimen.border_width_medium, 0);
    /**
     * Spacing for GRID mode, with horizontal and vertical gaps on all four sides of each cover.
     */
    public GridSpacingDecoration gridSpacing = new GridSpacingDecoration(ReaderApp.appContext, R.dimen.book_grid_item_horizontal_spacing, R.dimen.book_grid_item_vertical_spacing, R.dimen.book_grid_item_horizontal_spacing, R.dimen.book_grid_item_vertical_spacing);
    public MenuItem orderByMenuItem;

    public LibraryFragment() {
        fragmentTag = "LibraryFragment";
        Configuration configuration = Configuration.getInstance();
        final ConfigKey key = ConfigKey.LIB_VIEW;
        final Configuration.CardViewMode defaultValue = Configuration.CardViewMode.FULL;
        // The preference holds the lower-case enum name and is upper-cased to parse it, so "grid"
        // becomes GRID; an unknown value falls back to FULL.
        final String value = configuration.preferences.getString(key.getKey(), defaultValue.name().toLowerCase());
        Configuration.CardViewMode cardViewMode;
        try {
            cardViewMode = Configuration.CardViewMode.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            cardViewMode = defaultValue;
        }
        // The layout call only has an effect once a recycler view exists, since
        // updateLayoutManager returns early without one; onCreateView applies the mode again after
        // the view is built.
        if (this.cardViewMode != cardViewMode) {
            this.cardViewMode = cardViewMode;
            updateLayoutManager();
        }
        setViewHolderFactory(new CardViewFactory());
        FragmentType type = FragmentType.GENERAL;
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.library_series_fragment_menu, menu);
        MenuItem mnuDisplay = menu.findItem(R.id.action_display_mode);
        orderByMenuItem = menu.findItem(R.id.action_order_by);
        Configuration configuration = Configuration.getInstance();
        final ConfigKey key = ConfigKey.LIB_VIEW;
        final Configuration.CardViewMode defaultValue = Configuration.CardViewMode.FULL;
        final String value = configuration.preferences.getString(key.getKey(), defaultValue.name().toLowerCase());
        Configuration.CardViewMode cardViewMode;
        try {
            cardViewMode = Configuration.CardViewMode.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            cardViewMode = defaultValue;
        }
        // Each mode gets its own icon, so the toolbar shows the current layout.
        switch (cardViewMode) {
            case SIMPLE:
                mnuDisplay.setIcon(R.drawable.ic_action_view_headline_white);
                break;
            case FULL:
                mnuDisplay.setIcon(R.drawable.ic_action_view_list_white_rtl);
                break;
            case GRID:
                mnuDisplay.setIcon(R.drawable.ic_action_view_grid_white);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates recyclerView, so the layout manager can only be applied after
        // this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        updateLayoutManager();

        // Registration here matches the unregister in onDestroyView, so events never reach a
        // fragment whose views are gone.
        EventBus.getDefault().register(eventSubscriber);

        // Animations are turned off, so the change notifications from the subscriber update rows
        // immediately.
        recyclerView.setItemAnimator(null);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(eventSubscriber);
    }

    public final void updateLayoutManager() {
        if (recyclerView == null)
            return;

        final Configuration.CardViewMode displayMode = cardViewMode;

        /* Compute screen size */
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point windowSize = new Point();
        display.getSize(windowSize);

        /* Compute the number of columns based-on the length of the current screen
           orientation and the selected cover and padding size.
         */
        final int numberOfColumns;
        switch (displayMode) {
            case FULL:
                // A FULL item is three cover widths plus two medium borders; with a 100px cover
                // and 4px border that is 308px, so a 1080px window fits 1080 / 308 = 3 columns.
                int itemWidth = (getResources().getDimensionPixelSize(R.dimen.book_list_cover_image_width) * 3 + (getResources().getDimensionPixelSize(R.dimen.border_width_medium) * 2));
                numberOfColumns = (windowSize.x / itemWidth);
                break;
            case GRID:
                // A GRID column is one cover plus spacing on both sides; with a 120px cover and
                // 8px spacing that is 136px, so 1080px gives 7 columns.
                int columnWidth = getResources().getDimensionPixelSize(R.dimen.book_grid_cover_image_width);
                columnWidth += (getResources().getDimensionPixelSize(R.dimen.book_grid_item_horizontal_spacing) * 2);
                numberOfColumns = windowSize.x / columnWidth;
                break;
            default:
                numberOfColumns = 1;
                break;
        }
        // Integer division gives 0 when the window is narrower than one item, and
        // GridLayoutManager rejects a span below 1, so at least one column is kept.
        final int spanCount = Math.max(numberOfColumns, 1);


        // Both decorations are removed before one is added back, so repeated calls never stack
        // spacing or leave the other mode's spacing in place.
        recyclerView.removeItemDecoration(listSpacing);
        recyclerView.removeItemDecoration(gridSpacing);

        /* Create appropriate layout manager for each mode */
        switch (cardViewMode) {
            case SIMPLE:
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                break;
            case FULL:
                recyclerView.addItemDecoration(listSpacing);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
                break;
            case GRID:
                recyclerView.addItemDecoration(gridSpacing);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
                break;
        }
        // Cached holders were inflated with the previous mode's layout, and clearing the pool
        // keeps them from being rebound under the new one.
        recyclerView.getRecycledViewPool()
                .clear();
    }

    /**
     * Inflates the card layout that matches the fragment's current cardViewMode, read on each
     * call, so holders created after a mode change use the new layout.
     */
    public final class CardViewFactory implements ViewHolderFactory<BookCardHolder, Series> {

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup container) {
            LayoutInflater inflater = LayoutInflater.from(context);

            /* Inflate layout representing each card */
            final View view;
            switch (cardViewMode) {
                case SIMPLE:
                    view = inflater.inflate(R.layout.library_simple_list_item_layout, container, false);
                    break;
                case FULL:
                    view = StoreViewHelper.inflateCardView(context, R.layout.library_default_list_item_layout, container);
                    break;
                case GRID:
                    view = inflater.inflate(R.layout.library_grid_item_layout, container, false);
                    break;
                default:
                    view = null;
            }
            // The fragment tag is attached to every card view, so code that receives the view can
            // tell which fragment created it.
            view.setTag(R.id.log_tag, fragmentTag);
            BookCardHolder holder = new BookCardHolder(view, cardViewMode);
            holder.textTransformer = coverLoader;
            return holder;
        }
    }

    /**
     * Every handler runs on the main thread because each one changes the adapter or the activity.
     */
    public Object eventSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.LibraryEvent event) {
            switch (event) {
                case SERIES_UPDATED:
                    adapter.notifyDataSetChanged();
                    break;
                case SERIES_CLEARED:
                    adapter.clear();
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.SeriesChangeEvent event) {
            LibraryAdapter adapter = LibraryFragment.this.adapter;
            Series series = event.series;
            if (adapter != null) {
                switch (event.change) {
                    case ADD:
                        // A series already in the list is refreshed in place. A new one only leads
                        // to reloadIfEmpty(false) rather than being inserted.
                        if (adapter.indexOf(series) >= 0) {
                            adapter.updateItem(series);
                            break;
                        }
                        reloadIfEmpty(false);
                        break;
                    case REMOVE:
                        adapter.remove(event.series);
                        break;
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.ShelfSeriesChangeEvent event) {
            LibraryAdapter adapter = LibraryFragment.this.adapter;
            PagedLoader dataSource = getCurrentDataSource();
            // Shelf changes matter only when the current source is a LibraryListAdapter filtered
            // to the same shelf as the event; every other case returns without touching the list.
            if (adapter == null ||
                    !(dataSource instanceof LibraryListAdapter)) {
                return;
            }
            LibraryFilter filter = ((LibraryListAdapter) dataSource).getFilter();
            Integer shelfId = (Integer) filter.getFilter(LibraryFilter.Filter.SHELF);
            if (shelfId == null ||
                    !shelfId.equals(event.shelf.getId())) {
                return;
            }
            switch (event.change) {
                case ADD:
                    reloadIfEmpty(false);
                    break;
                case REMOVE:
                    if (adapter != null)
                        adapter.remove(event.series);
                    break;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(LibraryDataProvider.SeriesUpdateEvent event) {
            LibraryAdapter adapter = LibraryFragment.this.adapter;
            PagedLoader dataSource = getCurrentDataSource();
            if (adapter == null ||
                    !(dataSource instanceof LibraryListAdapter)) {
                return;
            }
            LibraryFilter filter = ((LibraryListAdapter) dataSource).getFilter();
            if (filter != null &&
                    LibraryFilter.OrderBy.READ_DATE.equals(filter.getFilter(LibraryFilter.Filter.ORDER_BY))) {
                // The series just read goes first, as the latest read date does.
                int index = adapter.indexOf(event.series);
                // Index 0 is already first and -1 means the series is not listed, so only a
                // positive index moves; index 5 is taken out and reinserted at 0, shifting items 0
                // to 4 down by one.
                if (index > 0) {
                    adapter.items.add(0, adapter.items.remove(index));
                    adapter.notifyItemMoved(index, 0);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Subscription.StatusChangedEvent event) {
            reloadIfEmpty(false);

            Subscription.Status status = event.status;
            // Setting handled on the shared event object lets only the first subscriber run the
            // access check for an expired or violated subscription.
            if ((status == Subscription.Status.SUBSCRIPTION_EXPIRED || status == Subscription.Status.SUBSCRIPTION_VIOLATED)
                    && !event.handled) {
                event.handled = true;
                Subscription.getInstance().checkAccess(getActivity());
            }
        }
    };

}
