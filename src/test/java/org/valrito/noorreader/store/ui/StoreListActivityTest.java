package org.valrito.noorreader.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.valrito.testing.StoreFixture.nextActivity;
import static org.valrito.testing.StoreFixture.row;
import static org.valrito.testing.StoreFixture.start;
import static org.valrito.testing.StoreFixture.text;
import static org.valrito.testing.StoreFixture.view;
import static org.valrito.testing.StoreFixture.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valrito.testing.ShadowSubscriberMethod;
import org.valrito.testing.StoreFixture;

/** Job 6: the store's list pages (subjects, authors, collections, packages) and where they lead. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSubscriberMethod.class, instrumentedPackages = "org.greenrobot.eventbus")
public class StoreListActivityTest {

    @Before
    public void setUp() throws Exception {
        StoreFixture.setUp();
    }

    @After
    public void tearDown() {
        StoreFixture.tearDown();
    }

    static StoreListActivity open(String host) {
        return start(StoreListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app://" + host)));
    }

    @Test
    public void subjectsOpenTheirChildrenAndTheirBooks() {
        StoreListActivity list = open("subjects");
        View root = list.getWindow().getDecorView();
        assertTrue(waitFor(() -> text(root, "فلسفه") != null));
        view(root, "child").performClick();
        assertTrue(waitFor(() -> text(root, "شعر") != null));
        assertNull(text(root, "فلسفه"));
        list.onBackPressed();
        assertTrue(waitFor(() -> text(root, "فلسفه") != null));
        row(text(root, "فلسفه")).performClick();
        Intent series = nextActivity();
        assertEquals(SeriesActivity.SeriesMaster.SUBJECT, series.getSerializableExtra("category"));
        assertEquals("44", series.getStringExtra("master_id"));
    }

    @Test
    public void authorsCollectionsAndPackagesOpenTheirSeries() {
        String[][] pages = {{"authors", "ابن سینا", "AUTHOR", "13"}, {"owners", "حکمت و فلسفه", "COLLECTION", "32"},
                {"packages", "بستهٔ ابن سینا", "PACKAGE", "62"}};
        for (String[] page : pages) {
            View root = open(page[0]).getWindow().getDecorView();
            assertTrue(page[0], waitFor(() -> text(root, page[1]) != null));
            row(text(root, page[1])).performClick();
            Intent series = nextActivity();
            assertNotNull(page[0], series);
            assertEquals(SeriesActivity.SeriesMaster.valueOf(page[2]), series.getSerializableExtra("category"));
            assertEquals(page[3], series.getStringExtra("master_id"));
        }
        // without a page there is nothing to list
        assertTrue(start(StoreListActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreListActivity.class)).isFinishing());
    }
}
