package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.valrito.testing.StoreFixture.nextActivity;
import static org.valrito.testing.StoreFixture.start;
import static org.valrito.testing.StoreFixture.text;
import static org.valrito.testing.StoreFixture.views;
import static org.valrito.testing.StoreFixture.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valrito.noorreader.store.StoreService;
import org.valrito.testing.ShadowSubscriberMethod;
import org.valrito.testing.StoreFixture;
import org.valrito.testing.TestServer;

import unnamed.DashboardFragment;

/** Job 4: the store home, its two dashboards (store, with subscription) and where they lead. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSubscriberMethod.class, instrumentedPackages = "org.greenrobot.eventbus")
public class StoreActivityTest {

    @Before
    public void setUp() throws Exception {
        StoreFixture.setUp();
    }

    @After
    public void tearDown() {
        StoreFixture.tearDown();
    }

    static DashboardFragment dashboard(StoreActivity store, boolean inSubscription) {
        for (Fragment f : store.getSupportFragmentManager().getFragments())
            if (f instanceof DashboardFragment && ((DashboardFragment) f).inSubscription == inSubscription)
                return (DashboardFragment) f;
        return null;
    }

    @Test
    public void storeHomeShowsTheDashboardsAndOpensCollectionsBooksAndSearch() {
        StoreActivity store = start(StoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class));
        assertEquals(2, store.tabLayout.getTabCount());
        View shop = dashboard(store, false).dashboardLayout, subscription = dashboard(store, true).dashboardLayout;
        assertTrue(waitFor(() -> text(shop, "پیامبر") != null && text(subscription, "بوستان") != null));
        // the server's four collections; the subscription tab lists its books, with no price
        assertNotNull(text(shop, "بستهٔ سعدی"));
        assertNotNull(text(shop, "25,000"));
        assertNull(text(subscription, "القانون"));
        assertNull(text(subscription, "تومان"));

        views(shop, "btnMore").get(1).performClick();
        Intent more = nextActivity();
        assertEquals("app://collection/31", more.getDataString());
        assertEquals("ادبیات کهن", more.getStringExtra("title"));
        ((View) text(shop, "پیامبر").getParent()).performClick();
        Intent book = nextActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertTrue(book.getStringExtra("series").contains("\"ID\":\"1006\""));
        store.searchView.setQuery("حافظ", true);
        Intent search = nextActivity();
        assertEquals(StoreSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("حافظ", search.getStringExtra("SearchQuery"));
    }

    @Test
    public void withoutTheServerTheBundledDashboardIsShown() {
        System.setProperty("noorreader.server", "http://127.0.0.1:9");
        StoreService.instance = null;
        try {
            StoreActivity store = start(StoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class));
            View shop = dashboard(store, false).dashboardLayout;
            assertTrue(waitFor(() -> text(shop, "پربارگیری‌ها") != null));
            assertNull(text(shop, "ادبیات کهن"));
        } finally {
            StoreService.instance = null;
            try {
                TestServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
