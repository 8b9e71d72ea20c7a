/*
 * Runs the store search through its activity and search view, reading each tab's result count from
 * the tab title. tab returns that title text, where the count appears in brackets. The test
 * searches by title and checks that the query was kept in the history. It then switches to author
 * search, queries twice and opens the author it found.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.SearchType;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

import unnamed.SearchEntry;

/** Job 5: the store search, by book title and by author, in the store and subscription tabs. */
public class StoreSearchActivityTest extends StoreTest {

    /**
     * getTabAt returns null past the last tab, so position must lie within the tabs.
     */
    static String tab(StoreSearchActivity search, int position) {
        return search.tabLayout.getTabAt(position).getText().toString();
    }

    @Test
    public void searchFindsTitlesThenAuthorsAndOpensAnAuthor() {
        StoreSearchActivity search = start(StoreSearchActivity.class, intent(StoreSearchActivity.class)
                .putExtra("SearchQuery", "حافظ").putExtra("SearchType", SearchType.BOOK_TITLE));
        View root = search.getWindow().getDecorView();
        // A count in both tab titles shows that both the store search and the subscription search
        // have finished.
        assertTrue(Wait.until(() -> tab(search, 0).contains("(1)") && tab(search, 1).contains("(1)")));
        assertNotNull(text(root, "دیوان حافظ"));
        // The query is recorded under the type it was searched with. It is found with contains, so
        // SearchEntry's equality decides the match.
        assertTrue(Configuration.getInstance().getSearchHistory(SearchType.BOOK_TITLE).contains(new SearchEntry("حافظ")));

        // The type is set before the query so that the submitted query searches authors.
        search.searchView.setSearchType(SearchType.BOOK_AUTHOR);
        search.searchView.setQuery("سعدی", true);
        assertTrue(Wait.until(() -> text(root, "سعدی شیرازی") != null));
        assertNull(text(root, "دیوان حافظ"));
        // a new query of the same type reloads the pages it keeps
        search.searchView.setQuery("ابن", true);
        assertTrue(Wait.until(() -> text(root, "ابن سینا") != null));
        assertNull(text(root, "سعدی شیرازی"));
        // the subscription tab lists only authors with series in the subscription
        assertTrue(Wait.until(() -> tab(search, 0).contains("(1)") && tab(search, 1).contains("(0)")));
        ((View) text(root, "ابن سینا").getParent()).performClick();
        // The author's card is the parent of its name and opens the series screen for AUTHOR with
        // id 13.
        Intent author = nextActivity();
        assertEquals(SeriesActivity.SeriesMaster.AUTHOR, author.getSerializableExtra("category"));
        assertEquals("13", author.getStringExtra("master_id"));
    }
}
