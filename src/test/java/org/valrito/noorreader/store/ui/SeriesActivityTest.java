package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.valrito.testing.StoreFixture.nextActivity;
import static org.valrito.testing.StoreFixture.start;
import static org.valrito.testing.StoreFixture.text;
import static org.valrito.testing.StoreFixture.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.testing.ShadowSubscriberMethod;
import org.valrito.testing.StoreFixture;

import unnamed.SeriesActivity2;
import unnamed.SeriesDynamicFragment;
import unnamed.SeriesItem;

/** Job 7: the series lists of an author, subject, package ... with their tabs and display modes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSubscriberMethod.class, instrumentedPackages = "org.greenrobot.eventbus")
public class SeriesActivityTest {

    @Before
    public void setUp() throws Exception {
        StoreFixture.setUp();
    }

    @After
    public void tearDown() {
        StoreFixture.tearDown();
    }

    /** The live pages, in tab order. */
    static List<SeriesDynamicFragment> pages(SeriesActivity2 activity) {
        List<SeriesDynamicFragment> pages = new ArrayList<>();
        for (int i = 0; i < activity.viewPager.getAdapter().getCount(); i++)
            for (WeakReference<Fragment> ref : activity.fragmentRefs)
                if (ref.get() instanceof SeriesDynamicFragment && !pages.contains(ref.get())
                        && ("android:switcher:" + R.id.pager + ":" + i).equals(ref.get().getTag()))
                    pages.add((SeriesDynamicFragment) ref.get());
        return pages;
    }

    static String titles(SeriesDynamicFragment page) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++)
            titles.append(((unnamed.BookSeries) page.adapter.getItem(i)).getTitle()).append(';');
        return titles.toString();
    }

    @Test
    public void anAuthorsBooksInThreeTabsAndItsDisplayMode() {
        SeriesActivity series = start(SeriesActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app://author/13")));
        assertEquals(3, series.tabLayout.getTabCount());
        List<SeriesDynamicFragment> pages = pages(series);
        assertEquals(3, pages.size());
        assertTrue(waitFor(() -> titles(pages.get(2)).split(";").length == 2));
        // top free downloads, new, all
        assertEquals("القانون في الطب;", titles(pages.get(0)));
        assertEquals("القانون في الطب;", titles(pages.get(1)));
        assertTrue(titles(pages.get(2)).contains("الشفاء"));

        series.cardViewModeListener.onActionSelected(R.id.action_list);
        assertEquals("full", Configuration.getInstance().preferences.getString(ConfigKey.STORE_VIEW.getKey(), null));
        for (SeriesDynamicFragment page : pages)
            assertEquals(Configuration.CardViewMode.FULL, page.cardViewMode);
    }

    @Test
    public void aPackageListsItsBooksAndIsBoughtWhole() {
        SeriesActivity series = start(SeriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class)
                .putExtra("title", "بستهٔ سعدی").putExtra("category", SeriesActivity.SeriesMaster.PACKAGE).putExtra("master_id", "61"));
        assertEquals(View.GONE, series.tabLayout.getVisibility());
        BasketSeriesFragment basket = (BasketSeriesFragment) pages(series).get(0);
        assertTrue(waitFor(() -> basket.getAdapter().getItemCount() == 2));
        // the package's subtitle, its price after discount and its two books
        assertEquals("گلستان و بوستان\n20,000 تومان (2)", basket.bottomBar.commentView.getText().toString());
        View buyAll = basket.bottomBar.buyAllButton;
        assertEquals(View.VISIBLE, buyAll.getVisibility());

        buyAll.performClick();
        assertNull(nextActivity());
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), series.getString(R.string.login_required)));
        StoreFixture.signIn("ali");
        buyAll.performClick();
        Intent payment = nextActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        List<SeriesItem> order = (List<SeriesItem>) payment.getSerializableExtra("order_list");
        assertEquals(1, order.size());
        assertEquals(6001, order.get(0).getId());
    }
}
