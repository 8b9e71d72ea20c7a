/*
 * Tests AuthorActivity, which shows an author's about database under the author's name. The first
 * test puts a zip holding <id>.db into the author download folder, as a download that finished but
 * was never unpacked. It expects the screen to unpack the zip into the author data folder, load
 * the forty items and jump through the contents dialog. The second test gives an ID with no
 * package, so the store is asked and its 404 shows as a FILE_NOT_FOUND toast. Both tests use the
 * items and visibility check of BiblioActivityTest.
 */
package org.valrito.noorreader.bibliography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.testing.BookDatabase;
import org.valrito.testing.Wait;

import unnamed.StorageDirs;

/**
 * About the author: a package already downloaded (the screen was left before unpacking it) is
 * unpacked into the author folder and shown under the author's name, with its contents.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorActivityTest {

    @Test
    public void unpacksTheDownloadedPackageAndShowsItsContents() throws Exception {
        // The database is built in the cache folder and then copied as the zip's only entry, named
        // 14.db to match author 14.
        File db = BookDatabase.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "14.db"), "14",
                new String[]{"Life", "1", "Works", "30"}, BiblioActivityTest.items());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(StorageDirs.getDownloadDir("author"), "14.zip")))) {
            zip.putNextEntry(new ZipEntry("14.db"));
            zip.write(Files.readAllBytes(db.toPath()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class)
                .putExtra("author_id", "14").putExtra("author", "جبران خلیل جبران");
        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        // Loading runs in the background, so the test waits for a document whose adapter holds all
        // 40 items.
        assertTrue(Wait.until(() -> activity.document != null && activity.documentView.adapter.getItemCount() == 40));
        assertTrue(new File(StorageDirs.getDataDir("author"), "14.db").exists());
        assertEquals("جبران خلیل جبران", activity.headerView.titleView.getText().toString());

        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.action_open_toc));
        TocDialog toc = (TocDialog) ShadowDialog.getLatestDialog();
        // Choosing the second entry, Works at item 30, closes the dialog and scrolls so that
        // position 29 is on screen once the looper runs.
        toc.listView.performItemClick(null, 1, 1);
        assertFalse(toc.isShowing());
        ShadowLooper.idleMainLooper();
        assertTrue(BiblioActivityTest.shown(activity.documentView, 29));
    }

    /** Without a package the store is asked for one; the stand-in can't tell which and answers 404. */
    @Test
    public void aPackageTheStoreDoesNotKnowIsReported() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class).putExtra("author_id", "12");
        AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, intent).setup().get();
        // The screen reports FILE_NOT_FOUND as a toast, keeps no document and leaves no partial
        // download in the author folder.
        assertTrue(Wait.until(() -> ErrorType.FILE_NOT_FOUND.getMessage().equals(ShadowToast.getTextOfLatestToast())));
        assertNull(activity.document);
        assertEquals(0, StorageDirs.getDownloadDir("author").list().length);
    }
}
