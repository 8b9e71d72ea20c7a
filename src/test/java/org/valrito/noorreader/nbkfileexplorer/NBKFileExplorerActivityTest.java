package org.valrito.noorreader.nbkfileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.valrito.testing.Services;
import org.valrito.testing.Wait;

import unnamed.NBKFileExplorerFragment;

/**
 * Import from storage: the scan walks the storage folders for book archives, which meet the
 * signature check; tests of what comes after start behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class NBKFileExplorerActivityTest {

    private static NBKFileExplorerActivity open() throws Exception {
        NBKFileExplorerActivity activity = Robolectric.buildActivity(NBKFileExplorerActivity.class).setup().get();
        assertTrue(Wait.until(() -> activity.categoryAdapter != null));
        return activity;
    }

    private static void found(File file, String seriesId, boolean free, String title) throws Exception {
        NBKFileScanner.archives.put(seriesId, new ArrayList<>(Arrays.asList(
                Archives.behindTheCheck(file, seriesId + "_1", seriesId, free, title))));
    }

    @Test
    public void theScanFindsAnArchiveAndItsImportMeetsTheSignatureCheck() throws Exception {
        Services.bookService();
        File file = new File(Environment.getExternalStorageDirectory(), "Books/a.MBK");
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("book.db"));
            zip.setComment("<valrito-archive><archive-data></archive-data><signature>AAEC</signature>"
                    + "<document valrito-id=\"1001_1\"><format>mbk</format></document></valrito-archive>");
        }
        NBKFileExplorerActivity activity = open();
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(2, activity.viewPager.getCurrentItem());   // ready to import
        assertEquals("0 0 0", counts(activity));   // refused by the check

        found(file, "1001", true, "گلستان");   // as if it had passed
        activity.categoryAdapter.reloadAll();
        NBKFileExplorerFragment ready = (NBKFileExplorerFragment) activity.getCurrentExplorer();
        assertTrue(Wait.until(() -> ready.recyclerView.getChildCount() == 1));
        ready.recyclerView.getChildAt(0).performClick();
        assertTrue(activity.selectionMenuItem.getTitle().toString().contains("1/1"));
        activity.actionModeCallback.onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.action_import));
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.import_failed_count_message, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ready.getSelectedCount());
    }

    /** Free series are ready to import; the others fall under the tabs the store's sales info gives. */
    @Test
    public void seriesGoUnderTheTabsOfTheirSalesInfoAndTheSearchFiltersThem() throws Exception {
        StoreService.ensureGuestToken();   // as the start leaves it
        NBKFileExplorerActivity activity = open();
        File file = new File("x.mbk");
        found(file, "1001", true, "گلستان");
        found(file, "1002", false, "بوستان");   // in the subscription
        found(file, "1004", false, "الشفاء");
        activity.categoryAdapter.reloadAll();
        // tabs: to buy, with subscription, ready to import
        Wait.until(() -> counts(activity).equals("2 1 1"));
        assertEquals("2 1 1", counts(activity));

        activity.searchView.setQuery("بوستان", true);
        assertTrue(Wait.until(() -> counts(activity).equals("1 1 0")));
    }

    /** The counts the tab titles show, e.g. "2 1 1" for titles ending in (2), (1) and (1). */
    private static String counts(NBKFileExplorerActivity activity) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++)
            s.append(s.length() > 0 ? " " : "").append(activity.tabLayout.getTabAt(i).getText().toString().replaceAll(".*\\((\\d+)\\).*", "$1"));
        return s.toString();
    }
}
