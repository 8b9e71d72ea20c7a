package org.valrito.noorreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.search.SearchType;
import org.valrito.testing.Poll;
import org.valrito.testing.Services;

import unnamed.StorageDirs;

/** Settings: search history, about pages, re-index and the storage folder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Services.reset();
    }

    private SettingsPreferenceFragment open() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class,
                new Intent(app, AppSettingsActivity.class)).setup().get();
        return (SettingsPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static Preference pref(SettingsPreferenceFragment fragment, int key) {
        return fragment.findPreference(key);
    }

    @Test
    public void clearsSearchHistoryAndOpensTheAboutPages() {
        Configuration.getInstance().addSearchHistory("نهج", SearchType.BOOK_CONTENT);
        SettingsPreferenceFragment fragment = open();
        Preference history = pref(fragment, R.string.pref_key_remove_search_history);
        assertTrue(history.isEnabled());
        history.performClick();
        assertTrue(Configuration.getInstance().getSearchHistory(SearchType.BOOK_CONTENT).isEmpty());
        assertFalse(history.isEnabled());
        assertEquals(app.getString(R.string.search_history_removed), ShadowToast.getTextOfLatestToast());

        pref(fragment, R.string.pref_key_about_app).performClick();
        Intent about = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("about.html", about.getStringExtra("asset_file"));
        pref(fragment, R.string.pref_key_recent_changes).performClick();
        assertEquals("release_note.html", Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("asset_file"));
        assertFalse(pref(fragment, R.string.pref_key_reindex_book_text).isEnabled());
    }

    @Test
    public void reindexClearsTheIndexAndClosesTheSettings() throws Exception {
        Services.bookService();
        File index = StorageDirs.getDir("index");
        Files.write(new File(index, "segments_1").toPath(), new byte[]{1});
        SettingsPreferenceFragment fragment = open();
        Preference reindex = pref(fragment, R.string.pref_key_reindex_book_text);
        assertTrue(reindex.isEnabled());
        reindex.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Poll.until(() -> fragment.getActivity().isFinishing()));
        assertEquals(0, StorageDirs.getDir("index").list().length);
    }

    @Test
    public void movesTheDataToTheChosenFolder() throws Exception {
        Configuration conf = Configuration.getInstance();
        String old = conf.getStorageDirectory();
        Files.write(new File(StorageDirs.getDir("books"), "1.mbk").toPath(), new byte[]{1});
        SettingsPreferenceFragment fragment = open();
        pref(fragment, R.string.pref_key_storage_directory).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getSelectedIndex());
        String target = dialog.getItems().get(1).toString();
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Poll.until(() -> fragment.storageDirectoryPreference.getSummary().equals(target)));
        assertEquals(target, conf.getStorageDirectory());
        assertTrue(new File(target, "books/1.mbk").exists());
        assertFalse(new File(old, "books").exists());
        assertEquals(target, fragment.storageDirectoryPreference.getSummary());
    }
}
