/*
 * Checks the store home: its two dashboards, where their links, books, button bar and search lead,
 * and the fallback when the server is unreachable. dashboard picks a dashboard fragment by its
 * inSubscription flag and returns its layout. buttonBar finds a ButtonBarView among that layout's
 * direct children. Both return null when nothing matches. The first test waits for both dashboards
 * to load and follows each link through the intent it starts. The second points the server at a
 * local address where no store answers and clears the StoreService instance before starting the
 * activity.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.valrito.noorreader.store.StoreService;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

import unnamed.ButtonBarView;
import unnamed.DashboardFragment;

/** Job 4: the store home, its two dashboards (store, with subscription) and where they lead. */
public class StoreActivityTest extends StoreTest {

    /**
     * Only the support fragment manager's own fragments are searched, and the first dashboard with
     * the wanted flag wins.
     */
    static View dashboard(StoreActivity store, boolean inSubscription) {
        for (Fragment f : store.getSupportFragmentManager().getFragments())
            if (f instanceof DashboardFragment && ((DashboardFragment) f).inSubscription == inSubscription)
                return ((DashboardFragment) f).dashboardLayout;
        return null;
    }

    /**
     * Only direct children are checked, so a button bar nested deeper is not found.
     */
    static ButtonBarView buttonBar(View dashboard) {
        for (int i = 0; i < ((ViewGroup) dashboard).getChildCount(); i++)
            if (((ViewGroup) dashboard).getChildAt(i) instanceof ButtonBarView)
                return (ButtonBarView) ((ViewGroup) dashboard).getChildAt(i);
        return null;
    }

    @Test
    public void storeHomeShowsTheDashboardsAndOpensCollectionsBooksAndSearch() {
        StoreActivity store = start(StoreActivity.class, intent(StoreActivity.class));
        assertEquals(2, store.tabLayout.getTabCount());
        View shop = dashboard(store, false), subscription = dashboard(store, true);
        // Both dashboards load asynchronously, so the test polls until a known title shows in
        // each.
        assertTrue(Wait.until(() -> text(shop, "پیامبر") != null && text(subscription, "بوستان") != null));
        // the server's four collections; the subscription tab lists its books, with no price
        assertNotNull(text(shop, "بستهٔ سعدی"));
        assertNotNull(text(shop, "25,000"));
        assertNull(text(subscription, "القانون"));
        assertNull(text(subscription, "تومان"));

        // The second More button opens the collection whose link and title the intent carries.
        views(shop, "btnMore").get(1).performClick();
        Intent more = nextActivity();
        assertEquals("app://collection/31", more.getDataString());
        assertEquals("ادبیات کهن", more.getStringExtra("title"));
        ((View) text(shop, "پیامبر").getParent()).performClick();
        // Clicking the title's parent, its card, opens book details with the book as JSON in the
        // series extra.
        Intent book = nextActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertTrue(book.getStringExtra("series").contains("\"ID\":\"1006\""));
        // a button of the subscription tab's button bar opens its link in the subscription, under its label
        Button button = (Button) buttonBar(subscription).getChildAt(0);
        button.performClick();
        Intent link = nextActivity();
        assertNotNull(link.getData());
        assertEquals(button.getText().toString(), link.getStringExtra("title"));
        assertTrue(link.getBooleanExtra("in_subscription", false));
        // Submitting a query starts the search screen with the query in the SearchQuery extra.
        store.searchView.setQuery("حافظ", true);
        Intent search = nextActivity();
        assertEquals(StoreSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("حافظ", search.getStringExtra("SearchQuery"));
    }

    @Test
    public void withoutTheServerTheBundledDashboardIsShown() throws Exception {
        System.setProperty("noorreader.server", "http://127.0.0.1:9");
        StoreService.instance = null;
        View shop = dashboard(start(StoreActivity.class, intent(StoreActivity.class)), false);
        // The bundled dashboard's title appears while the server's collection title is absent, so
        // the shown data did not come from the server.
        assertTrue(Wait.until(() -> text(shop, "پربارگیری‌ها") != null));
        assertNull(text(shop, "ادبیات کهن"));
    }
}
