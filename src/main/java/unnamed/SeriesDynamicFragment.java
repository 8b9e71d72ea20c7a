/*
 * Fragment built on GeneralDynamicFragment that shows BookSeries items in a RecyclerView.
 * onCreateView first picks the theme, then the card mode (the field, or else a stored preference).
 * updateLayout then fits the layout manager, span count and spacing decoration to that mode and
 * the display width. CardViewFactory inflates the item layout for the current mode. Bus events
 * mark purchased series, refresh changed series and toggle selection for wishlist changes.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists book series as SIMPLE, GRID or FULL cards; eventSubscriber is attached in onCreateView and
 * detached in onDestroyView.
 */
public class SeriesDynamicFragment extends GeneralDynamicFragment<BookViewHolder, BookSeries>
{
    /**
     * Read from arguments in onCreateView; when true, views are inflated with the reversed
     * subscription theme.
     */
    public boolean inSubscription;
    /**
     * Copied into each holder at creation, so a later assignment does not reach holders that
     * already exist.
     */
    public ClickHandler clickHandler;
    public Configuration.CardViewMode cardViewMode;
    /**
     * Each decoration is built once per view, so updateLayout can remove the exact instance it
     * added earlier.
     */
    public GridSpacingDecoration fullSpacing;
    public GridSpacingDecoration gridSpacing;
    public ContextThemeWrapper themeContext;

    public SeriesDynamicFragment() {
        // Stored on every inflated item view as its log tag.
        fragmentTag = "SeriesDynamicFragment";
    }

    public static SeriesDynamicFragment newInstance(boolean inSubscription)
    {
        SeriesDynamicFragment fragment = new SeriesDynamicFragment();
        Bundle args = new Bundle();
        // onCreateView reads this back with a default of false.
        args.putBoolean("in_subscription", inSubscription);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getArguments must be non-null, as it is when the fragment comes from newInstance.
        inSubscription = getArguments().getBoolean("in_subscription", false);
        themeContext = getActivity();
        // The inflater must carry the reversed theme before super.onCreateView inflates the view.
        // Otherwise the subscription styling would not reach it.
        if(inSubscription) {
            themeContext = new ContextThemeWrapper(themeContext, R.style.Theme_ebo_Subscription_Reverse);
            inflater = inflater.cloneInContext(themeContext);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        fullSpacing = new GridSpacingDecoration(themeContext, R.dimen.border_width_medium, 0, R.dimen.border_width_medium, 0);
        gridSpacing = new GridSpacingDecoration(themeContext, R.dimen.book_grid_item_horizontal_spacing, R.dimen.book_grid_item_vertical_spacing,
                R.dimen.book_grid_item_horizontal_spacing, R.dimen.book_grid_item_vertical_spacing);
        //*** set layout mode
        Configuration.CardViewMode newMode = cardViewMode;
        // A mode kept from an earlier view survives view recreation. Only when none exists is the
        // STORE_VIEW preference read, with default "grid". It is upper-cased for valueOf, so
        // "full" yields FULL, and an unknown string leaves GRID.
        if (newMode == null) {
            Configuration configuration = Configuration.getInstance();
            ConfigKey key = ConfigKey.STORE_VIEW;
            newMode = Configuration.CardViewMode.GRID;
            String storedMode = configuration.preferences.getString(key.getKey(), newMode.name().toLowerCase());
            try {
                newMode = Configuration.CardViewMode.valueOf(storedMode.toUpperCase());
            } catch (IllegalArgumentException e) {
                // unknown stored value: keep the default mode
            }
        }
        if (cardViewMode != newMode)
        {
            cardViewMode = newMode;
            updateLayout();
        }
        // The factory is installed only after the mode is known, because createViewHolder switches
        // on it.
        setViewHolderFactory(new CardViewFactory());
        // Runs on every view creation, so a recreated view gets a layout manager even when the
        // mode did not change.
        updateLayout();

        EventBus.getDefault().register(eventSubscriber);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        EventBus.getDefault().unregister(eventSubscriber);
    }

    public void selectItem(BookSeries series)
    {
        // A series that is not in the adapter returns a negative index and is ignored.
        int pos = adapter.indexOf(series);
        if (pos >= 0)
            adapter.getItem(pos).setSelected(true);
    }

    public void deselectItem(BookSeries series)
    {
        int pos = adapter.indexOf(series);
        if (pos >= 0)
            adapter.getItem(pos).setSelected(false);
    }

    public final void updateLayout()
    {
        // Returns when no RecyclerView exists yet.
        if (recyclerView == null)
            return;

        Configuration.CardViewMode cardViewMode = this.cardViewMode;

        // Uses the full display width in pixels, not the width of the list view.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point dimen = new Point();
        display.getSize(dimen);

        int spanCount;
        if (cardViewMode == Configuration.CardViewMode.SIMPLE) {
            spanCount = 1;
        } else if(cardViewMode == Configuration.CardViewMode.FULL) {
            // A FULL card is three cover widths plus two medium borders. Example: width 1080,
            // cover 100, border 4 gives item width 308 and 3 columns.
            int lineWidth = dimen.x;
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.book_list_cover_image_width) * 3;
            itemWidth += getResources().getDimensionPixelSize(R.dimen.border_width_medium) * 2;
            spanCount = lineWidth / itemWidth;
        } else {
            // A GRID cell is one cover width plus horizontal spacing on both sides. Example: cover
            // 120, spacing 8 gives 136, so 1080 / 136 = 7 columns.
            int lineWidth = dimen.x;
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.book_grid_cover_image_width);
            itemWidth += getResources().getDimensionPixelSize(R.dimen.book_grid_item_horizontal_spacing) * 2;
            spanCount = lineWidth / itemWidth;
        }
        // Keeps at least one column when a single item is wider than the display.
        spanCount = Math.max(spanCount, 1);

        // Both decorations are removed before one is added, so repeated calls never stack spacing.
        recyclerView.removeItemDecoration(fullSpacing);
        recyclerView.removeItemDecoration(gridSpacing);

        // The switch needs a non-null mode, which onCreateView sets before calling this.
        switch (this.cardViewMode) {
            case SIMPLE:
                recyclerView.setLayoutManager(new LinearLayoutManager(themeContext));
                break;
            case GRID:
                recyclerView.addItemDecoration(gridSpacing);
                recyclerView.setLayoutManager(new GridLayoutManager(themeContext, spanCount));
                break;
            case FULL:
                recyclerView.addItemDecoration(fullSpacing);
                recyclerView.setLayoutManager(new GridLayoutManager(themeContext, spanCount));
                break;
        }

        // Cached holders were inflated for the previous layout, so the pool is emptied to stop
        // them being reused.
        recyclerView.getRecycledViewPool().clear();
        // The threshold is the span count but never below 3. Example: SIMPLE gives 3, and a
        // 7-column grid gives 7.
        recyclerView.setLoadingMoreThreshold(Math.max(spanCount, 3));

        // cap the cached views of this view type at five and drop the surplus
        recyclerView.getRecycledViewPool().setMaxRecycledViews(spanCount, 5);

    }

    @Override
    public final Context getContext()
    {
        // Once onCreateView has run, callers get the subscription-themed context.
        return themeContext == null ? super.getContext() : themeContext;
    }

    public final class CardViewFactory implements ViewHolderFactory<BookViewHolder, BookSeries>
    {

        @Override
        public final BaseViewHolder createViewHolder(final Context context, ViewGroup parent)
        {
            BaseViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = null;
            // cardViewMode is set in onCreateView before this factory is installed. A null mode
            // would throw in this switch.
            switch (cardViewMode) {
                case FULL:
                    view = StoreViewHelper.inflateCardView(context,
                            R.layout.store_default_list_item_layout, parent);
                    break;
                case SIMPLE:
                    view = inflater.inflate(R.layout.store_list_simple_item_layout, parent, false);
                    break;
                case GRID:
                    view = inflater.inflate(R.layout.store_grid_item_layout, parent, false);
                    break;
            }

            view.setTag(R.id.log_tag, fragmentTag);

            holder = new BookViewHolder(view, cardViewMode);
            ((BookViewHolder) holder).clickHandler = clickHandler;

            return holder;
        }
    }

    public Object eventSubscriber = new Object() {
        // Priority 1 delivers before lower-priority subscribers on the same bus. Only SUCCESSFUL
        // payments are handled. Each shown series whose product id is in the result is marked
        // purchased, passed to purchase, and refreshed in the adapter.
        @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
        public void onEvent(SalesResult salesResult)
        {
            if (adapter == null || salesResult.paymentStatus != SalesResult.PaymentStatus.SUCCESSFUL) {
                return;
            }

            for (int i = 0; i < adapter.getItemCount(); i++) {
                BookSeries series = adapter.getItem(i);
                if (salesResult.containsId(series.getProductId())) {
                    series.markPurchased();
                    series.purchase(getActivity(), false);
                    adapter.updateItem(series);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final LibraryDataProvider.SeriesChangeEvent changeEvent) {
            // A NONE change is ignored; otherwise every item whose id equals the event's series id
            // is refreshed.
            if(adapter == null || changeEvent.change == EventChange.NONE) {
                return;
            }

            for (int i = 0; i < adapter.getItemCount(); i++) {
                BookSeries series = adapter.getItem(i);
                if (series.getId().equals(changeEvent.series.getSeriesId())) {
                    adapter.updateItem(series);
                }
            }
        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(StoreService.WishlistChange wishlistChange) {
            // ADD selects and REMOVE deselects the matching item; any other change value does
            // nothing.
            switch (wishlistChange.change) {
                case ADD:
                    selectItem(wishlistChange.book);
                    break;
                case REMOVE:
                    deselectItem(wishlistChange.book);
                    break;
            }
        }
    };
}
