package org.valrito.noorreader.nbkfileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.nbkfileexplorer.loader.NBKFileScanner;
import org.valrito.noorreader.store.StoreService;
import org.valrito.testing.Archives;
import org.valrito.testing.Poll;
import org.valrito.testing.Services;

import unnamed.NBKFileExplorerFragment;

/**
 * Import from storage: the scan walks the storage folders for book archives; an archive found
 * meets the signature check, which refuses it, so no tab lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class NBKFileExplorerActivityTest {

    @Before
    public void setUp() {
        Services.reset();
    }

    @Test
    public void scanFindsArchivesThatTheSignatureCheckRefuses() throws Exception {
        File dir = archive(new File(Environment.getExternalStorageDirectory(), "Books")).getParentFile();
        Files.write(new File(dir, "b.mbk").toPath(), new byte[]{1, 2});

        NBKFileExplorerActivity activity = Robolectric.buildActivity(NBKFileExplorerActivity.class).setup().get();
        assertTrue(Poll.until(() -> activity.categoryAdapter != null));
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(NBKFileScanner.archives.isEmpty());
        for (Object explorer : activity.categoryAdapter.explorers)
            assertEquals(0, ((NBKFileExplorer) explorer).getItemCount());
    }

    /** Free series are ready to import; the others fall under the tabs the store's sales info gives. */
    @Test
    public void seriesGoUnderTheTabsOfTheirSalesInfoAndTheSearchFiltersThem() throws Exception {
        Services.server();
        StoreService.ensureGuestToken();   // as the start leaves it
        NBKFileExplorerActivity activity = Robolectric.buildActivity(NBKFileExplorerActivity.class).setup().get();
        assertTrue(Poll.until(() -> activity.categoryAdapter != null));
        File file = new File("x.mbk");
        NBKFileScanner.archives.put("1001", new ArrayList<>(Arrays.asList(Archives.behindTheCheck(file, "1001_1", "1001", true, "گلستان"))));
        NBKFileScanner.archives.put("1002", new ArrayList<>(Arrays.asList(Archives.behindTheCheck(file, "1002_1", "1002", false, "بوستان"))));
        NBKFileScanner.archives.put("1004", new ArrayList<>(Arrays.asList(Archives.behindTheCheck(file, "1004_1", "1004", false, "الشفاء"))));
        activity.categoryAdapter.reloadAll();
        // tabs: to buy, with subscription, ready to import
        Poll.until(() -> counts(activity).equals("2 1 1"));
        assertEquals("2 1 1", counts(activity));

        activity.searchView.setQuery("بوستان", true);
        assertTrue(Poll.until(() -> counts(activity).equals("1 1 0")));
    }

    @Test
    public void importingAFreeSeriesMeetsTheSignatureCheck() throws Exception {
        Services.server();
        Services.bookService();
        NBKFileExplorerActivity activity = Robolectric.buildActivity(NBKFileExplorerActivity.class).setup().get();
        assertTrue(Poll.until(() -> activity.categoryAdapter != null));
        NBKFileScanner.archives.put("1001", new ArrayList<>(Arrays.asList(Archives.behindTheCheck(archive(
                Environment.getExternalStorageDirectory()), "1001_1", "1001", true, "گلستان"))));
        activity.categoryAdapter.reloadAll();
        NBKFileExplorerFragment ready = (NBKFileExplorerFragment) activity.getCurrentExplorer();
        assertTrue(Poll.until(() -> ready.recyclerView.getChildCount() == 1));

        ready.recyclerView.getChildAt(0).performClick();
        assertEquals(1, ready.getSelectedCount());
        assertTrue(activity.selectionMenuItem.getTitle().toString().contains("1/1"));
        activity.actionModeCallback.onActionItemClicked(activity.actionMode,
                new RoboMenuItem(R.id.action_import));
        assertTrue(Poll.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.import_failed_count_message, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ready.getSelectedCount());
    }

    private static File archive(File dir) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "a.MBK");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("book.db"));
            zip.setComment("<valrito-archive><archive-data></archive-data><signature>AAEC</signature>"
                    + "<document valrito-id=\"1-1\"><format>mbk</format></document></valrito-archive>");
        }
        return file;
    }

    private static String counts(NBKFileExplorerActivity activity) {
        StringBuilder s = new StringBuilder();
        for (Object explorer : activity.categoryAdapter.explorers)
            s.append(s.length() > 0 ? " " : "").append(((NBKFileExplorer) explorer).getItemCount());
        return s.toString();
    }
}
