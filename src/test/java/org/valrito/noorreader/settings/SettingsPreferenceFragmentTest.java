/*
 * Robolectric tests of the settings screen, reached as the library drawer reaches it. open builds
 * the library, clears the intents it started, selects the settings item, and builds the settings
 * activity from the intent that selection started. It then returns the preference fragment after
 * checking that its list is visible. The tests clear search history, open the two asset pages,
 * re-index after confirming, and start a data move to another folder that cannot complete.
 */
package org.valrito.noorreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.Preference;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.search.SearchType;
import org.valrito.testing.Services;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.SettingsDialogListener;
import unnamed.StorageDirs;

/** Settings: search history, the about pages and re-indexing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings as the library's drawer opens them: the list shows under the toolbar. */
    private SettingsPreferenceFragment open() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The library's setup may start activities of its own. Clearing them makes the next
        // started intent the one the drawer selection sends.
        Shadows.shadowOf(app).clearNextStartedActivities();
        library.getDrawer().setSelection(R.id.action_settings);
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        SettingsPreferenceFragment fragment = (SettingsPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // isShown requires the list and all its parents to be visible, so a list hidden under the
        // toolbar would fail here.
        assertTrue(fragment.getListView().isShown());
        return fragment;
    }

    @Test
    public void clearsSearchHistoryAndOpensTheAboutPages() {
        Configuration.getInstance().addSearchHistory("نهج", SearchType.BOOK_CONTENT);
        SettingsPreferenceFragment fragment = open();
        Preference history = fragment.findPreference(R.string.pref_key_remove_search_history);
        // The clear-history item is enabled only because a history entry was added before opening.
        assertTrue(history.isEnabled());
        history.performClick();
        assertTrue(Configuration.getInstance().getSearchHistory(SearchType.BOOK_CONTENT).isEmpty());
        // Once the history is emptied, the item disables itself and confirms with a toast.
        assertFalse(history.isEnabled());
        assertEquals(app.getString(R.string.search_history_removed), ShadowToast.getTextOfLatestToast());

        fragment.findPreference(R.string.pref_key_about_app).performClick();
        Intent about = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Both about items open the same activity and differ only in the asset file named in the
        // extra.
        assertEquals("about.html", about.getStringExtra("asset_file"));
        fragment.findPreference(R.string.pref_key_recent_changes).performClick();
        assertEquals("release_note.html", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("asset_file"));
        // With no index files, as in this test, re-indexing is disabled; the next test writes one
        // to enable it.
        assertFalse(fragment.findPreference(R.string.pref_key_reindex_book_text).isEnabled());
    }

    @Test
    public void reindexClearsTheIndexAndClosesTheSettings() throws Exception {
        Services.bookService();
        File index = StorageDirs.getDir("index");
        // A one-byte segment file is enough to make the index folder non-empty.
        Files.write(new File(index, "segments_1").toPath(), new byte[]{1});
        SettingsPreferenceFragment fragment = open();
        Preference reindex = fragment.findPreference(R.string.pref_key_reindex_book_text);
        assertTrue(reindex.isEnabled());
        reindex.performClick();
        // Confirms the re-index dialog, which empties the index and finishes the settings
        // activity.
        Views.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Wait.until(() -> fragment.getActivity().isFinishing()));
        // Every file in the index folder is gone after the re-index.
        assertEquals(0, StorageDirs.getDir("index").list().length);
    }

    @Test
    public void aFailedMoveOfTheDataLeavesWhatTheChosenFolderHeld() throws Exception {
        SettingsPreferenceFragment fragment = open();
        String before = Configuration.getInstance().getStorageDirectory();
        // Creates the books folder under the current storage so that there is data to move.
        StorageDirs.getDir("books");
        File target = StorageDirs.listDirectories().get(1);   // the second folder the dialog offers
        File kept = new File(target, "notes.txt");
        Files.write(kept.toPath(), new byte[]{1});
        Files.write(new File(target, "books").toPath(), new byte[]{2});   // a file where the data has a folder: the copy fails
        // Acts as if the dialog's second entry, index 1, had been chosen with the target's path;
        // the dialog and view arguments are not needed and are null.
        new SettingsDialogListener(fragment).onSelection(null, null, 1, target.getPath());
        // Polled because the move runs in the background and reports its failure through a toast.
        assertTrue(Wait.until(() -> app.getString(R.string.storage_transform_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(kept.exists());
        // After the failure, the target keeps its own file and the configured storage directory is
        // unchanged.
        assertEquals(before, Configuration.getInstance().getStorageDirectory());
    }
}
