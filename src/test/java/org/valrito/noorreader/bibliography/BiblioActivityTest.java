/*
 * Tests BiblioActivity, which loads a series' about database from the biblio data folder on a
 * background task and shows it in a lazy text list under a header of title and author. The
 * contents dialog and the toolbar search each scroll the list, and the helper shown checks the
 * result against the layout manager's visible range. When the database is missing, a store
 * download is tried, and a 404 shows as a FILE_NOT_FOUND toast. A series ID that climbs out of the
 * folder is refused before loading. items and shown are shared with AuthorActivityTest.
 */
package org.valrito.noorreader.bibliography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.valrito.android.widget.RecyclerLazyTextView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.testing.BookDatabase;
import org.valrito.testing.Wait;

import unnamed.StorageDirs;
import unnamed.TocEntry;

/**
 * About the book: the series' about database (as its download leaves it in the biblio folder)
 * shown under a header of title and author, with its contents and a search.
 */
@RunWith(RobolectricTestRunner.class)
public class BiblioActivityTest {

    /** Forty items, more than a screen holds; item 20 tells of the poet, item 30 of his works. */
    static String[] items() {
        // Position 19 (item 20) holds the text the search looks for, and position 29 (item 30) is
        // the target of the Works entry. The rest are filler, enough that position 29 starts below
        // the screen.
        String[] items = new String[40];
        for (int i = 0; i < items.length; i++) {
            items[i] = "<p>" + (i == 19 ? "The poet travelled" : i == 29 ? "Works" : "Part " + (i + 1)) + "</p>";
        }
        return items;
    }

    /**
     * True when the position lies between the first and last visible rows of the layout manager,
     * inclusive; a row that is only partly visible counts.
     */
    static boolean shown(RecyclerLazyTextView view, int position) {
        return view.layoutManager.findFirstVisibleItemPosition() <= position
                && position <= view.layoutManager.findLastVisibleItemPosition();
    }

    @Test
    public void showsTheAboutDocumentItsContentsAndSearch() throws Exception {
        // Each contents entry pairs a title with an item number, Preface at 1 and Works at 30. The
        // file is written straight into the biblio data folder, as a finished download leaves it.
        BookDatabase.write(new File(StorageDirs.getDataDir("biblio"), "1001.db"), "1001",
                new String[]{"Preface", "1", "Works", "30"}, items());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BiblioActivity.class)
                .putExtra("series_id", "1001").putExtra("title", "گلستان").putExtra("author", "سعدی شیرازی");
        BiblioActivity activity = Robolectric.buildActivity(BiblioActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> activity.document != null && activity.documentView.adapter.getItemCount() == 40));
        assertEquals("گلستان", activity.headerView.titleView.getText().toString());
        assertEquals("سعدی شیرازی", activity.headerView.authorView.getText().toString());

        // Before any jump, the Works item is below the screen.
        assertFalse(shown(activity.documentView, 29));
        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_open_toc));
        TocDialog toc = (TocDialog) ShadowDialog.getLatestDialog();
        ListView list = toc.listView;
        // The contents dialog lists both entries, and the second is Works.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Works", ((TocEntry) list.getAdapter().getItem(1)).title);
        list.performItemClick(null, 1, 1);
        assertFalse(toc.isShowing());
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity.documentView, 29));

        // Search: the typed text's suggestions, and the first one is shown on submit.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // A query typed without submitting fills the suggestions; only item 20 contains poet, so
        // one suggestion is expected.
        searchView.setQuery("poet", false);
        assertTrue(Wait.until(() -> activity.suggestionsAdapter.getCount() == 1));
        // Submitting scrolls to the first match at position 19, which moves position 29 off
        // screen.
        searchView.setQuery("poet", true);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity.documentView, 19));
        assertFalse(shown(activity.documentView, 29));
    }

    /**
     * Without the database the package is asked of the store; the store stand-in can't tell which
     * (the app names it only in its encrypted q) and answers 404: the screen says so, once.
     */
    @Test
    public void aPackageTheStoreDoesNotKnowIsReported() throws Exception {
        // Series 1003 has no database, so a download is tried; its 404 shows as FILE_NOT_FOUND,
        // and the download folder is left empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BiblioActivity.class).putExtra("series_id", "1003");
        BiblioActivity activity = Robolectric.buildActivity(BiblioActivity.class, intent).setup().get();
        assertTrue(Wait.until(() -> ErrorType.FILE_NOT_FOUND.getMessage().equals(ShadowToast.getTextOfLatestToast())));
        assertNull(activity.document);
        assertEquals(0, StorageDirs.getDownloadDir("biblio").list().length);
    }

    @Test
    public void aSeriesIdReachingOutOfTheFolderIsRefused() throws Exception {
        // A real database is placed in the author folder, so that following the relative ID would
        // reach an existing file.
        BookDatabase.write(new File(StorageDirs.getDataDir("author"), "14.db"), "14", new String[0], items());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BiblioActivity.class)
                .putExtra("series_id", "../author/14");
        BiblioActivity activity = Robolectric.buildActivity(BiblioActivity.class, intent).setup().get();
        // The ID is refused before any load begins: there is no load task and no document, a toast
        // is shown, and nothing is downloaded.
        assertNull(activity.loadTask);
        assertNull(activity.document);
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertEquals(0, StorageDirs.getDownloadDir("biblio").list().length);
    }
}
