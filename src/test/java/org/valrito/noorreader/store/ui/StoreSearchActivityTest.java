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
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.SearchType;
import org.valrito.testing.ShadowSubscriberMethod;
import org.valrito.testing.StoreFixture;

import unnamed.SearchEntry;

/** Job 5: the store search, by book title and by author, in the store and subscription tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSubscriberMethod.class, instrumentedPackages = "org.greenrobot.eventbus")
public class StoreSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StoreFixture.setUp();
    }

    @After
    public void tearDown() {
        StoreFixture.tearDown();
    }

    static StoreSearchActivity search(String query) {
        return start(StoreSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreSearchActivity.class)
                .putExtra("SearchQuery", query).putExtra("SearchType", SearchType.BOOK_TITLE));
    }

    static String tab(StoreSearchActivity search, int position) {
        return search.tabLayout.getTabAt(position).getText().toString();
    }

    @Test
    public void searchFindsTitlesThenAuthorsAndOpensTheAuthor() {
        StoreSearchActivity search = search("حافظ");
        View root = search.getWindow().getDecorView();
        assertTrue(waitFor(() -> tab(search, 0).contains("(1)") && tab(search, 1).contains("(1)")));
        assertNotNull(text(root, "دیوان حافظ"));
        assertTrue(Configuration.getInstance().getSearchHistory(SearchType.BOOK_TITLE).contains(new SearchEntry("حافظ")));

        search.searchView.setSearchType(SearchType.BOOK_AUTHOR);
        search.searchView.setQuery("سعدی", true);
        assertTrue(waitFor(() -> text(root, "سعدی شیرازی") != null));
        assertNull(text(root, "دیوان حافظ"));
        ((View) text(root, "سعدی شیرازی").getParent()).performClick();
        Intent author = nextActivity();
        assertEquals(SeriesActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(SeriesActivity.SeriesMaster.AUTHOR, author.getSerializableExtra("category"));
        assertEquals("11", author.getStringExtra("master_id"));
    }

    @Test
    public void aNewQueryOfTheSameTypeReloadsBothTabs() {
        StoreSearchActivity search = search("حافظ");
        View root = search.getWindow().getDecorView();
        assertTrue(waitFor(() -> tab(search, 1).contains("(1)")));
        search.searchView.setQuery("ال", true);
        // الشفاء and القانون في الطب are sold, neither is in the subscription
        assertTrue(waitFor(() -> tab(search, 0).contains("(2)") && tab(search, 1).contains("(0)")));
        assertNotNull(text(root, "الشفاء"));
        assertNull(text(root, "دیوان حافظ"));
    }
}
