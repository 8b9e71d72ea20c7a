/*
 * Drives the wish list and my books screens through StoreTest's helpers. Each test signs a user
 * in, seeds the store and starts the activity, then finds a tab's page by the data source behind
 * it. tab matches a page whose source is a wish list or my books source of the given type.
 * downloadsAll taps a page's download all button and reports whether the given volume entered the
 * download state. The wish list test checks each tab's books and the single order that buy all
 * passes on. The my books test checks that a bought book downloads and a subscribed one is
 * refused.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.MyBooksListType;
import org.valrito.noorreader.store.model.WishingListType;
import org.valrito.testing.Accounts;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

import unnamed.MyBooksDataSource;
import unnamed.BaseSeriesActivity;
import unnamed.SeriesItem;
import unnamed.WishListDataSource;

/** Job 9: my books and the wish list, their tabs, buy all and download all. */
public class MyBooksActivityTest extends StoreTest {

    /**
     * The group is compared with == against each source's type, so it must be the very constant
     * the activity used. A page backed by any other kind of source never matches.
     */
    static BasketSeriesFragment tab(BaseSeriesActivity activity, Object group) {
        return page(activity, s -> s instanceof WishListDataSource && ((WishListDataSource) s).type == group
                || s instanceof MyBooksDataSource && ((MyBooksDataSource) s).type == group);
    }

    /** Taps the page's download all, if shown: true when that started the volume's download. */
    static boolean downloadsAll(BasketSeriesFragment page, String volumeId) {
        // A hidden button means the page offers no download all, so the volume is never looked up
        // and false is returned.
        if (page.bottomBar.downloadAllButton.getVisibility() != View.VISIBLE)
            return false;
        page.bottomBar.downloadAllButton.performClick();
        BookContext volume = ReaderApp.getBookService().getBookContext(volumeId);
        // The state is read right after the click, before the download can finish. A null state
        // counts as not started.
        boolean started = volume.state != null && volume.state.getType() == BookStateType.DOWNLOAD;
        // Waits out any download the click began so it does not run into later steps. If nothing
        // started, isDownloading is already false and this returns at once.
        Wait.until(() -> !volume.isDownloading());
        return started;
    }

    @Test
    public void theWishListTabsBuyAllThatIsForSaleAndDownloadAllThatIsReady() {
        Accounts.signIn("reza");
        for (String id : new String[]{"1001", "1002", "1004"})
            StoreService.getInstance().addToWishlist(new com.google.gson.Gson().fromJson("{\"ID\":\"" + id + "\"}", unnamed.BookSeries.class));
        WishListActivity wishes = start(WishListActivity.class, intent(WishListActivity.class));
        assertEquals(4, wishes.tabLayout.getTabCount());
        // Titles come back joined by semicolons in the page's order, so this pins both the set of
        // books and their order.
        assertEquals("الشفاء;بوستان;گلستان", titles(tab(wishes, WishingListType.ALL)));
        assertEquals("گلستان", titles(tab(wishes, WishingListType.READY_TO_DOWNLOAD)));
        BasketSeriesFragment forBuy = tab(wishes, WishingListType.FOR_BUY);
        assertEquals("الشفاء;بوستان", titles(forBuy));

        // buy all: the book not in the subscription, priced with its three volumes
        assertEquals(wishes.getString(R.string.total_price) + "\n90,000 تومان (3)", forBuy.bottomBar.commentView.getText().toString());
        forBuy.bottomBar.buyAllButton.performClick();
        // The order reaches the next screen as a serializable list under order_list. Its single
        // entry, 5004, stands against the three counted in the price line.
        List<SeriesItem> order = (List<SeriesItem>) nextActivity().getSerializableExtra("order_list");
        assertEquals(1, order.size());
        assertEquals(5004, order.get(0).getId());
        // The ready tab's download all must start the first volume of book 1001.
        assertTrue(downloadsAll(tab(wishes, WishingListType.READY_TO_DOWNLOAD), "1001_01"));
    }

    @Test
    public void myBooksDownloadsWhatWasBoughtButNothingByAnEndedSubscription() {
        Accounts.signIn("reza");
        // a free book counts as bought; the other came with the subscription
        StoreService.getInstance().getBookMetadata(new ArrayList<>(Arrays.asList("1005_01", "1006_01")));
        MyBooksActivity books = start(MyBooksActivity.class, intent(MyBooksActivity.class));
        BasketSeriesFragment bought = tab(books, MyBooksListType.PURCHASED), subscribed = tab(books, MyBooksListType.SUBSCRIBED);
        assertEquals("القانون في الطب", titles(bought));
        assertEquals("پیامبر", titles(subscribed));

        // On the subscribed tab the download does not start, and the not-subscribed message is
        // shown instead.
        assertFalse(downloadsAll(subscribed, "1006_01"));
        assertEquals(books.getString(R.string.message_not_subscribed), dialogMessage());
        assertTrue(downloadsAll(bought, "1005_01"));
    }
}
