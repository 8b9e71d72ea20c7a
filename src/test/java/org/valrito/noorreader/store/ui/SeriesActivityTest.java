/*
 * Opens the series screen two ways, by an author link and by a package's extras, and checks its
 * tabs and bottom bar. tab finds a page by the category held in its data source's filter values,
 * so it does not depend on tab order. The author test also switches the card view mode and checks
 * that the choice is saved in preferences and reaches an open tab. The package test reads the list
 * signed out, signs in, and then reads the order that buy all hands to the payment screen.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.testing.Accounts;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

import unnamed.BasketDetailsSeriesSource;
import unnamed.SeriesDataSource;
import unnamed.SeriesDynamicFragment;
import unnamed.SeriesItem;

/** Job 7: the series lists of an author, a package ... with their tabs and display modes. */
public class SeriesActivityTest extends StoreTest {

    /**
     * The category is compared by identity with the CATEGORY entry of the source's filter. A page
     * whose filter lacks that entry never matches.
     */
    static SeriesDynamicFragment tab(SeriesActivity series, SeriesFilter.SeriesCategory category) {
        return page(series, s -> s instanceof SeriesDataSource
                && ((SeriesDataSource) s).filter.filterValues.get(SeriesFilter.Filter.CATEGORY) == category);
    }

    @Test
    public void anAuthorsBooksInThreeTabsAndTheirDisplayMode() {
        SeriesActivity series = start(SeriesActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app://author/13")));
        assertEquals(3, series.tabLayout.getTabCount());
        assertEquals("القانون في الطب", titles(tab(series, SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD)));
        assertEquals("القانون في الطب", titles(tab(series, SeriesFilter.SeriesCategory.NEW)));
        // The ALL tab can finish loading after the others, so its titles are polled until both
        // books appear rather than read once.
        assertTrue(Wait.until(() -> titles(tab(series, SeriesFilter.SeriesCategory.ALL)).equals("الشفاء;القانون في الطب")));

        // Choosing the list action stores the mode as full and switches tabs that are already open
        // to FULL card view.
        series.cardViewModeListener.onActionSelected(R.id.action_list);
        assertEquals("full", Configuration.getInstance().preferences.getString(ConfigKey.STORE_VIEW.getKey(), null));
        assertEquals(Configuration.CardViewMode.FULL, tab(series, SeriesFilter.SeriesCategory.NEW).cardViewMode);
    }

    @Test
    public void aPackageListsItsBooksAndIsBoughtWhole() {
        SeriesActivity series = start(SeriesActivity.class, intent(SeriesActivity.class).putExtra("title", "بستهٔ سعدی")
                .putExtra("category", SeriesActivity.SeriesMaster.PACKAGE).putExtra("master_id", "61"));
        // A package has a single list, so the tab strip is hidden.
        assertEquals(View.GONE, series.tabLayout.getVisibility());
        BasketSeriesFragment basket = page(series, s -> s instanceof BasketDetailsSeriesSource);
        assertEquals("بوستان;گلستان", titles(basket));
        // the package's subtitle, its price after discount and its two books
        assertEquals("گلستان و بوستان\n20,000 تومان (2)", basket.bottomBar.commentView.getText().toString());

        // The list above was read signed out; the user signs in only for the purchase.
        Accounts.signIn("ali");
        basket.bottomBar.buyAllButton.performClick();
        Intent payment = nextActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        List<SeriesItem> order = (List<SeriesItem>) payment.getSerializableExtra("order_list");
        assertEquals(1, order.size());
        // The whole package is ordered as one item, 6001, not as its two books.
        assertEquals(6001, order.get(0).getId());
    }
}
