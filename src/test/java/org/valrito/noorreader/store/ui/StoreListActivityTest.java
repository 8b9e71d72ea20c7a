package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

/** Job 6: the store's list pages (subjects, authors, collections, packages) and where they lead. */
public class StoreListActivityTest extends StoreTest {

    static StoreListActivity open(String host) {
        return start(StoreListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app://" + host)));
    }

    @Test
    public void subjectsOpenTheirChildrenAndTheirBooks() {
        StoreListActivity list = open("subjects");
        View root = list.getWindow().getDecorView();
        assertTrue(Wait.until(() -> text(root, "فلسفه") != null));
        views(root, "child").get(0).performClick();
        assertTrue(Wait.until(() -> text(root, "شعر") != null));
        assertNull(text(root, "فلسفه"));
        list.onBackPressed();
        assertTrue(Wait.until(() -> text(root, "فلسفه") != null));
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
            assertTrue(page[0], Wait.until(() -> text(root, page[1]) != null));
            row(text(root, page[1])).performClick();
            Intent series = nextActivity();
            assertEquals(SeriesActivity.SeriesMaster.valueOf(page[2]), series.getSerializableExtra("category"));
            assertEquals(page[3], series.getStringExtra("master_id"));
        }
        // without a page there is nothing to list
        assertTrue(start(StoreListActivity.class, intent(StoreListActivity.class)).isFinishing());
    }
}
