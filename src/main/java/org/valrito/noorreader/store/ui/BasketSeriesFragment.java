/*
 * Shows a list of book series with a bottom bar holding a price summary and buy-all and
 * download-all buttons. It works in two modes. When series is set, the bar acts on that single
 * package. When series is null, it acts on every item in the adapter. refreshBottomBar recomputes
 * the text, which buttons show and their click handlers after pages load, after selection changes
 * and after successful sales. A sales event subscriber is registered in onCreate and unregistered
 * in onDestroy. The paging listener is added in onCreateView and removed in onDestroyView, so each
 * pair spans its own lifetime.
 */
package org.valrito.noorreader.store.ui;

import android.widget.Toast;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.view.StoreBottomBar;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BookProduct;
import unnamed.BookSeries;
import unnamed.ImportFileTask;
import unnamed.LibraryAdapter;
import unnamed.BookPackage;
import unnamed.PagingListener;
import unnamed.SeriesDownloadCallback;
import unnamed.SeriesDynamicFragment;
import unnamed.SeriesItem;
import unnamed.StringChecks;
import unnamed.ToastHelper;

public class BasketSeriesFragment extends SeriesDynamicFragment
{
    public BasketSeriesFragment()
    {
        fragmentTag = "BasketSeriesFragment";
    }

    /**
     * When non-null, the price, buy and download logic use this package instead of iterating the
     * adapter's items.
     */
    public BookPackage series;

    public StoreBottomBar bottomBar;
    /**
     * Used as the header in list mode; a null or empty title gives an empty header.
     */
    public String title;

    /**
     * Read from the arguments in onCreateView. Only WISHING_LIST changes what selecting and
     * deselecting do.
     */
    public FragmentType fragmentType;

    /**
     * Only onPageLoaded does work: it refreshes the bar so the totals and button visibility
     * include the newly loaded items. The other callbacks are deliberately empty.
     */
    public PagingListener basketListener = new PagingListener()
    {
        @Override
        public final void onPageLoaded(int pageNo, List list)
        {

            refreshBottomBar();

        }

        @Override
        public final void onLoadStarted()
        {

        }

        @Override
        public final void onLoadFinished()
        {

        }

        @Override
        public final void onLoadFailed(int result, String errorMsg)
        {


        }

        @Override
        public final void onLoadCanceled()
        {

        }
    };

    /**
     * Plain object used as the EventBus subscriber. MAIN thread mode delivers the sale result on
     * the UI thread, so the views can be touched directly.
     */
    public Object eventListener = new Object()
    {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final SalesResult result)
        {
            LibraryAdapter adapter = BasketSeriesFragment.this.adapter;
            // If the event arrives before the view, and with it the adapter, exists, it is
            // ignored.
            if (adapter != null)
            {
                if (result.paymentStatus == SalesResult.PaymentStatus.SUCCESSFUL)
                {
                    // When the sale includes this package's product id, the package is marked
                    // purchased. The listed books are then marked purchased, their purchase flow
                    // is started outside subscription, and they are removed from the list.
                    if (BasketSeriesFragment.this.series != null && result
                            .containsId(BasketSeriesFragment.this.series.getProductId()))
                    {
                        BasketSeriesFragment.this.series.markPurchased();
                        refreshBottomBar();
                        for (int i = 0; i < adapter.getCount(); i++)
                        {
                            BookSeries series1 = (BookSeries) adapter.getItem(i);
                            series1.markPurchased();
                            series1.purchase(getActivity(), false);
                            adapter.remove(series1);
                        }

                    }
                    else
                    {
                        // A successful sale of other products can still change which listed items
                        // are unpurchased, so the bar is recomputed.
                        refreshBottomBar();
                    }
                }
            }
        }
    };

    public enum FragmentType
    {
        GENERAL, WISHING_LIST, MY_BOOK;
    }

    /**
     * Both values are stored in the arguments bundle so they are restored if the system recreates
     * the fragment.
     */
    public static BasketSeriesFragment newInstance(FragmentType fragmentType, boolean isInSubscription)
    {
        BasketSeriesFragment fragment = new BasketSeriesFragment();

        Bundle args = new Bundle();
        args.putSerializable("fragment_type", fragmentType);
        args.putSerializable("in_subscription", isInSubscription);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Requires that the fragment was built with newInstance; without arguments, getArguments
        // returns null and this line throws.
        this.fragmentType = (FragmentType) this.getArguments()
                .getSerializable("fragment_type");
        View root = super.onCreateView(inflater, container, savedInstanceState);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // With weight 1, the list fills whatever height the wrap-content bottom bar leaves free
        // beneath it.
        params.weight = 1;
        LinearLayout vertLayout = new LinearLayout(getActivity());
        vertLayout.setOrientation(LinearLayout.VERTICAL);
        vertLayout.addView(root, params);

        this.bottomBar = new StoreBottomBar(getActivity());

        vertLayout.addView(bottomBar,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter must already exist at this point. This listener is removed again in
        // onDestroyView, so recreating the view does not register it twice.
        this.adapter.addPagingListener(this.basketListener);
        refreshBottomBar();
        return vertLayout;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Gets the same eventListener that onCreate registers on the EventBus. The pair spans the
        // fragment's lifetime, not its view's.
        EventBus.getDefault().unregister(eventListener);

    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        this.adapter.removePagingListener(this.basketListener);
    }

    @Override
    public final void selectItem(BookSeries book)
    {
        super.selectItem(book);
        // In the wishing list, selecting also adds the book to the list. The indexOf check keeps
        // duplicates out, and the bar is refreshed only when something was actually added.
        if (this.fragmentType == FragmentType.WISHING_LIST)
        {
            if (this.adapter.indexOf(book) < 0)
            {
                this.adapter.add(book);
                refreshBottomBar();
            }
        }
    }

    @Override
    public final void deselectItem(BookSeries book)
    {
        super.deselectItem(book);
        // Deselecting does not remove the book here. It only refreshes the totals when the book is
        // still listed.
        if (this.fragmentType == FragmentType.WISHING_LIST)
        {
            if (this.adapter.contains(book))
            {
                refreshBottomBar();
            }
        }
    }

    /**
     * Does nothing until onCreateView has created the bottom bar.
     */
    public final void refreshBottomBar()
    {
        if (this.bottomBar != null)
        {
            CharSequence commentSequence = getPriceSummary();
            this.bottomBar.setComment(getPriceSummary());
            this.bottomBar.setCommentVisibility(!StringChecks.isEmpty(commentSequence));
            final StoreBottomBar.WitchButton buyAllWitchButton = StoreBottomBar.WitchButton.BUY_ALL;
            final StoreBottomBar.WitchButton downloadAllWitchButton = StoreBottomBar.WitchButton.DOWNLOAD_ALL;
            boolean showBuy = false;
            // Buy is never shown while in subscription. Otherwise it shows when the package is
            // unpurchased or, in list mode, when any item is unpurchased, outside subscription and
            // has a count above zero. Example: items that are {purchased}, {in subscription} and
            // {unpurchased, count 2} give showBuy true.
            if (!inSubscription)
            {
                boolean isPurchased = true;
                if (this.series == null)
                {
                    for (int i = 0; i < this.adapter.getCount(); i++)
                    {
                        BookProduct bookProduct = this.adapter.getItem(i);
                        if (!bookProduct.isPurchased() && !bookProduct.isInSubscription() && bookProduct
                                .getCount() > 0)
                        {
                            isPurchased = false;
                            break;
                        }

                    }
                }
                else
                {
                    isPurchased = this.series.isPurchased();
                }
                if (!isPurchased)
                {
                    showBuy = true;
                }


            }
            BookPackage packageInfo2 = this.series;
            boolean allDownloaded = false;
            // In package mode, the package's own books are checked, not the adapter's items. In
            // list mode, an empty adapter leaves allDownloaded true, which hides download-all.
            if (packageInfo2 != null)
            {
                allDownloaded = true;
                BookSeries bookProduct[] = packageInfo2.getBooks();
                for (BookSeries bookSeries : bookProduct)
                {
                    if (!bookSeries.isDownloaded())
                    {
                        allDownloaded = false;
                        break;
                    }


                }
            }
            else
            {
                allDownloaded = true;
                for (int i = 0; i < this.adapter.getCount(); i++)
                {
                    BookSeries bookSeries = this.adapter.getItem(i);
                    if (bookSeries.isDownloaded() == false)
                    {
                        allDownloaded = false;
                        break;
                    }

                }
            }
            this.bottomBar.setButtonVisible(buyAllWitchButton, showBuy);
            // At most one of the two buttons is visible: download-all shows only when buy is
            // hidden and some book is still not downloaded.
            this.bottomBar.setButtonVisible(downloadAllWitchButton, !showBuy && !allDownloaded);
            final LibraryAdapter adapter = this.adapter;
            View.OnClickListener buyAllListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Nothing happens unless ensureLoggedIn reports a logged-in account.
                    if (INoorAccount.getInstance().ensureLoggedIn(BasketSeriesFragment.this.getActivity()))
                    {
                        ArrayList<SeriesItem> items = new ArrayList<>();

                        // In list mode, every item outside subscription is sent to payment,
                        // including ones already purchased. In package mode, only the package id
                        // is sent.
                        if (BasketSeriesFragment.this.series == null)
                        {
                            for (int i = 0; i < adapter.getCount(); i++)
                            {
                                BookProduct bookProduct = (BookSeries) adapter.getItem(i);
                                if (!bookProduct.isInSubscription())
                                {
                                    items.add(new SeriesItem(bookProduct.getProductId()));
                                }

                            }

                        }
                        else
                        {
                            items.add(new SeriesItem(BasketSeriesFragment.this.series.getProductId()));

                        }
                        PaymentActivity.start(BasketSeriesFragment.this.getActivity(), items, 0, BasketSeriesFragment.this.getString(R.string.buy_all));
                    }
                }

            };
            // Attach the listener to the bottom bar button that matches the given kind
            switch (buyAllWitchButton)
            {
                case BUY_ALL:
                    this.bottomBar.buyAllButton.setOnClickListener(buyAllListener);
                    break;
                case DOWNLOAD_ALL:
                    this.bottomBar.downloadAllButton.setOnClickListener(buyAllListener);
                    break;
                default:
                    break;
            }
            View.OnClickListener downloadAllListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LibraryAdapter adapter = BasketSeriesFragment.this.adapter;
                    // An empty list shows a long toast instead of starting any download.
                    if (adapter.getCount() == 0)
                    {
                        ToastHelper.getInstance().makeToastFromResource(R.string.nothing_in_list, Toast.LENGTH_LONG, BasketSeriesFragment.this.getActivity())
                                .show();
                    }
                    else
                    {

                        if (BasketSeriesFragment.this.series == null)
                        {
                            // When in subscription, the items are purchased with the subscription
                            // flag only after Subscription.checkAccess succeeds. Out of
                            // subscription, each item is purchased with the flag false.
                            if (BasketSeriesFragment.this.inSubscription)
                            {
                                Subscription subscription = Subscription.getInstance();
                                if (subscription.checkAccess(getActivity()))
                                {
                                    for (int i = 0; i < adapter.getCount(); i++)
                                    {
                                        for (int j = 0; j < BasketSeriesFragment.this.adapter
                                                .getCount(); j++)
                                        {
                                            BookSeries book = BasketSeriesFragment.this.adapter
                                                    .getItem(j);
                                            book.purchase(BasketSeriesFragment.this.getActivity(), BasketSeriesFragment.this.inSubscription);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                for (int j = 0; j < BasketSeriesFragment.this.adapter
                                        .getCount(); j++)
                                {
                                    BookSeries book = BasketSeriesFragment.this.adapter
                                            .getItem(j);
                                    book.purchase(BasketSeriesFragment.this.getActivity(), BasketSeriesFragment.this.inSubscription);
                                }
                            }
                        }
                        else
                        {
                            // In package mode, the whole package is imported as one task keyed by
                            // the package id, and the callback receives the adapter's books to act
                            // on when it reports back.
                            ArrayList<BookSeries> items = new ArrayList<>();
                            for (int i = 0; i < adapter.getCount(); i++)
                            {
                                items.add((BookSeries) adapter.getItem(i));
                            }
                            SeriesDownloadCallback downloadCallback =
                                    new SeriesDownloadCallback(
                                            BasketSeriesFragment.this,
                                            items);

                            SeriesItem seriesItem = new SeriesItem(BasketSeriesFragment.this.series.getProductId());

                            final List<SeriesItem>
                                    list =
                                    Arrays
                                            .asList(
                                                    seriesItem);
                            ImportFileTask task = new ImportFileTask(list);
                            task.callback = downloadCallback;
                            task.execute();
                        }
                    }
                }
            };
            // downloadAllWitchButton is DOWNLOAD_ALL, so the download listener always ends up on
            // downloadAllButton.
            switch (downloadAllWitchButton)
            {
                case BUY_ALL:
                    this.bottomBar.buyAllButton.setOnClickListener(downloadAllListener);
                    break;
                case DOWNLOAD_ALL:
                    this.bottomBar.downloadAllButton.setOnClickListener(downloadAllListener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns an empty string when the list is empty, when in subscription, or when nothing left
     * is payable. Example in list mode: unpurchased items priced 3000 with count 2 and 1000 with
     * count 1 give formatPriceSummary(header, 4000, 3). In package mode, the result is the header
     * plus the purchased text, or the package's final price and count.
     */
    public final CharSequence getPriceSummary()
    {
        CharSequence priceSummary = "";

        if (this.series == null)
        {

            if (inSubscription == false && this.adapter.getCount() > 0)
            {
                int totalPrices = 0;
                int totalCount = 0;
                for (int i = 0; i < this.adapter
                        .getCount(); i++)
                {
                    BookSeries bookSeries = this.adapter
                            .getItem(i);
                    if (!bookSeries.isPurchased() && !bookSeries
                            .isInSubscription())
                    {
                        // Prices are added as int, so any fractional part of a price is lost here.
                        totalPrices += bookSeries.getPrice();
                        totalCount += bookSeries.getCount();
                    }
                }
                if (totalCount > 0)
                    priceSummary = BookProduct.formatPriceSummary(getHeaderText(), totalPrices, totalCount);
            }

        }
        else
        {

            if (this.series.isPurchased())
            {
                priceSummary = new StringBuilder().append(getHeaderText()).append(getString(R.string.book_is_purchased))
                        .toString();
            }
            else
            {
                priceSummary = BookProduct.formatPriceSummary(getHeaderText(), this.series.getFinalPrice(), this.series
                        .getCount());
            }
        }
        return priceSummary;
    }

    public final String getHeaderText()
    {
        if (this.series == null)
        {
            // A null or empty title gives no header text at all in list mode.
            return StringChecks.isEmpty(this.title) ? "" : this.title;
        }
        else
        {
            // Prefers the package subtitle and falls back to its title. The trailing newline puts
            // the price text on its own line.
            return new StringBuilder()
                    .append(!StringChecks.isEmpty(this.series
                            .getSubtitle()) ? this.series.getSubtitle() : this.series.getTitle())
                    .append("\n").toString();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so sales are received even while
        // the view is torn down. The handler checks for a null adapter for that case.
        EventBus.getDefault().register(eventListener);
    }
}
