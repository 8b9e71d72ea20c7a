/*
 * Opens the store's list pages by following the dashboard's links, then checks their rows and the
 * series each row opens. open starts the store, waits for the labelled link and clicks it. It then
 * resolves the started intent through the package manager and asserts that the manifest routes it
 * to StoreListActivity, before starting that activity with the same intent. The subject test walks
 * into a child subject and back. The second test visits authors, collections and packages in turn,
 * and the last checks that the subscription's packages page is empty.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

/**
 * Job 6: the store's list pages (subjects, authors, collections, packages), opened by the links of
 * the store's dashboard, and where they lead.
 */
public class StoreListActivityTest extends StoreTest {

    /** The list page that the store dashboard's link of this label opens, as the manifest routes it. */
    static StoreListActivity open(String label) {
        // A fresh store activity is started on each call, so open can run several times in one
        // test, as the loop below does.
        View shop = StoreActivityTest.dashboard(start(StoreActivity.class, intent(StoreActivity.class)), false);
        assertTrue(label, Wait.until(() -> text(shop, label) != null));
        text(shop, label).performClick();
        Intent link = nextActivity();
        // Resolving through the package manager checks routing by intent filter, which starting
        // the activity by class would skip.
        ResolveInfo page = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(StoreListActivity.class.getName(), page.activityInfo.name);
        return start(StoreListActivity.class, link);
    }

    @Test
    public void subjectsOpenTheirChildrenAndTheirBooks() {
        StoreListActivity list = open("موضوع‌ها");
        View root = list.getWindow().getDecorView();
        assertTrue(Wait.until(() -> text(root, "فلسفه") != null));
        // The first child button shows that subject's children on the same page, replacing the
        // parent list.
        views(root, "child").get(0).performClick();
        assertTrue(Wait.until(() -> text(root, "شعر") != null));
        assertNull(text(root, "فلسفه"));
        // Back returns to the top-level subjects rather than closing the page.
        list.onBackPressed();
        assertTrue(Wait.until(() -> text(root, "فلسفه") != null));
        // row gives the clickable row around the text; its intent names the subject by the SUBJECT
        // category and the id 44.
        row(text(root, "فلسفه")).performClick();
        Intent series = nextActivity();
        assertEquals(SeriesActivity.SeriesMaster.SUBJECT, series.getSerializableExtra("category"));
        assertEquals("44", series.getStringExtra("master_id"));
    }

    @Test
    public void authorsCollectionsAndPackagesOpenTheirSeries() {
        // Each entry holds the link label, a row title on that page, the expected SeriesMaster
        // name and the master id.
        String[][] pages = {{"نویسندگان", "ابن سینا", "AUTHOR", "13"}, {"مجموعه‌ها", "حکمت و فلسفه", "COLLECTION", "32"},
                {"بسته‌ها", "بستهٔ ابن سینا", "PACKAGE", "62"}};
        for (String[] page : pages) {
            StoreListActivity list = open(page[0]);
            View root = list.getWindow().getDecorView();
            assertTrue(page[0], Wait.until(() -> text(root, page[1]) != null));
            // a list that has loaded can still be pulled down to load it again
            assertTrue(((GeneralDynamicFragment<?, ?>) list.getSupportFragmentManager().getFragments().get(0)).refreshLayout.isEnabled());
            row(text(root, page[1])).performClick();
            Intent series = nextActivity();
            // valueOf turns the stored name into the constant, which is compared with the
            // serialized category extra.
            assertEquals(SeriesActivity.SeriesMaster.valueOf(page[2]), series.getSerializableExtra("category"));
            assertEquals(page[3], series.getStringExtra("master_id"));
        }
        // without a page there is nothing to list
        assertTrue(start(StoreListActivity.class, intent(StoreListActivity.class)).isFinishing());
    }

    @Test
    public void theSubscriptionsPackagesPageListsNoPackageOutsideIt() {
        View subscription = StoreActivityTest.dashboard(start(StoreActivity.class, intent(StoreActivity.class)), true);
        assertTrue(Wait.until(() -> text(subscription, "بسته‌ها") != null));
        text(subscription, "بسته‌ها").performClick();
        // The subscription link's intent is started directly, without the routing check that open
        // makes.
        StoreListActivity list = start(StoreListActivity.class, nextActivity());
        GeneralDynamicFragment<?, ?> page = (GeneralDynamicFragment<?, ?>) list.getSupportFragmentManager().getFragments().get(0);
        // each of the server's two packages holds a book outside the subscription
        assertTrue(Wait.until(() -> page.emptyLayout.getVisibility() == View.VISIBLE));
        assertNull(text(list.getWindow().getDecorView(), "بستهٔ ابن سینا"));
    }
}
