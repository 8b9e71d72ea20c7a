/*
 * Tests the library as the splash opens it, over series s1 "Beta" by Ann and s2 "Alpha" by Zed,
 * with s1 imported first. open marks the intro as visited so the splash goes straight to the
 * library, runs the splash delay and builds LibraryActivity from the intent the splash started.
 * page finds a tab's fragment by its tag; titles waits for the page's adapter, lays the
 * RecyclerView out so rows exist and joins the row titles; choose opens a toolbar menu's popup and
 * clicks one of its items. The last test rebuilds the database file at an older schema.
 */
package org.valrito.noorreader.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.app.SplashActivity;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.testing.Books;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.StorageDirs;

/**
 * The library as the splash opens it, over books as an import leaves them: the tabs (owners,
 * subjects, favourites, all), the order and display menus, and the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryDataProvider library;

    @Before
    public void setUp() throws Exception {
        Books.add("s1", "Beta", "Ann");
        // The pause gives the two imports different dates, so ordering by import date has a
        // definite result.
        Thread.sleep(5);
        Books.add("s2", "Alpha", "Zed");
        library = LibraryDataProvider.getInstance();
    }

    private LibraryActivity open() {
        Configuration.getInstance().setConfigValue(ConfigKey.SUBSCRIPTION_INTRO_VISITED, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by the splash delay so the splash's posted start runs.
        ShadowLooper.idleMainLooper(splash.splashDelay, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
        // Clears the started list so later reads see only what the test itself starts.
        Shadows.shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /** An item of the popup the last menu opened. */
    private View popupItem(int itemId) {
        // The popup is the latest one shown, so this must run right after the menu opened it.
        return Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(itemId);
    }

    private void choose(LibraryActivity activity, int menuId, int itemId) {
        // A RoboMenuItem with the menu's id makes onOptionsItemSelected open that menu's popup,
        // and the item is then clicked there.
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        popupItem(itemId).performClick();
    }

    static GeneralDynamicFragment<?, ?> page(LibraryActivity activity, String tag) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof GeneralDynamicFragment && tag.equals(((GeneralDynamicFragment<?, ?>) f).fragmentTag))
                return (GeneralDynamicFragment<?, ?>) f;
        // A missing page fails the test with the tag as its message.
        throw new AssertionError(tag);
    }

    /** The rows' titles once the page's loader has delivered count rows. */
    static String titles(GeneralDynamicFragment<?, ?> page, int count) throws InterruptedException {
        Wait.until(() -> page.adapter.getItemCount() >= count);
        RecyclerView list = page.recyclerView;
        // Without a measure and layout at a fixed size the list creates no child views, and
        // getChildCount stays 0.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
        // Strips the directional marks U+200E, U+200F and U+202A to U+202E from the titles, so the
        // comparisons see plain text.
        return s.toString().replaceAll("[\u200e\u200f\u202a-\u202e]", "");
    }

    @Test
    public void theSplashOpensTheLibraryOnAllBooks() throws Exception {
        LibraryActivity activity = open();
        // Item 3 of the pager is the all-books tab.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        GeneralDynamicFragment<?, ?> all = page(activity, "LibraryPage_ALL_BOOK");
        String titles = titles(all, 2);
        assertTrue(titles, titles.contains("Alpha;") && titles.contains("Beta;"));
        // an import of a new series while the library is open adds its card
        Books.add("s3", "Gamma", "Bob");
        // The open page learns of the new series only through this ADD event.
        EventBus.getDefault().post(new LibraryDataProvider.SeriesChangeEvent(library.getSeries("s3"), EventChange.ADD));
        assertTrue(titles(all, 3).contains("Gamma;"));
    }

    @Test
    public void theOrderAndDisplayMenusApplyAndAreKept() throws Exception {
        LibraryActivity activity = open();
        LibraryFragment all = (LibraryFragment) page(activity, "LibraryPage_ALL_BOOK");
        choose(activity, R.id.action_order_by, R.id.action_order_by_title);
        // By title Alpha comes first; by author Ann's Beta goes before Zed's Alpha; by import date
        // the later s2 comes first; after s1 is read, the read-date order puts Beta first.
        assertEquals("Alpha;Beta;", titles(all, 2));
        assertEquals("title", Configuration.getInstance().preferences.getString(ConfigKey.LIB_ORDER.getKey(), null));
        choose(activity, R.id.action_order_by, R.id.action_order_by_author);
        assertEquals("Beta;Alpha;", titles(all, 2));
        choose(activity, R.id.action_order_by, R.id.action_order_by_import_date);
        assertEquals("Alpha;Beta;", titles(all, 2));
        library.updateLastRead("s1_001", new Date(), Books.open("s1_001").getPageByPosition(0));
        choose(activity, R.id.action_order_by, R.id.action_order_by_read_date);
        assertEquals("Beta;Alpha;", titles(all, 2));

        // The grid choice is kept as "grid", adds the fragment's gridSpacing as the first
        // decoration and shows covers on the cards.
        choose(activity, R.id.action_display_mode, R.id.action_grid);
        assertEquals("grid", Configuration.getInstance().preferences.getString(ConfigKey.LIB_VIEW.getKey(), null));
        titles(all, 2);
        assertSame(all.gridSpacing, all.recyclerView.getItemDecorationAt(0));
        assertTrue(all.recyclerView.getChildAt(0).findViewById(R.id.cover_image) != null);
        // Brief mode drops the grid layout manager and keeps the read-date order.
        choose(activity, R.id.action_display_mode, R.id.action_brief);
        assertEquals("Beta;Alpha;", titles(all, 2));
        assertFalse(all.recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }

    /** Ordered by read date, a series read while the library is open moves to the front. */
    @Test
    public void aSeriesReadComesFirstWhenOrderedByReadDate() throws Exception {
        library.updateLastRead("s1_001", new Date(), Books.open("s1_001").getPageByPosition(0));
        LibraryActivity activity = open();
        LibraryFragment all = (LibraryFragment) page(activity, "LibraryPage_ALL_BOOK");
        choose(activity, R.id.action_order_by, R.id.action_order_by_read_date);
        assertEquals("Beta;Alpha;", titles(all, 2));
        // s2 is read one second after s1, so it moves ahead once the idle main looper lets the
        // page reload.
        library.updateLastRead("s2_001", new Date(System.currentTimeMillis() + 1000), Books.open("s2_001").getPageByPosition(0));
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha;Beta;", titles(all, 2));
    }

    @Test
    public void ownerAndSubjectTabsListTheirSeries() throws Exception {
        // Writes owner o1 for s2 and subject h for s1 straight into the library database.
        for (String sql : new String[]{"INSERT INTO Owner VALUES ('o1', 'Library One')",
                "INSERT INTO SeriesOwner (SeriesId, OwnerId) VALUES ('s2', 'o1')", "INSERT INTO Subject VALUES ('h', 'History')",
                "INSERT INTO SeriesSubject (SeriesId, SubjectId) VALUES ('s1', 'h')"})
            library.databaseHelper.getWritableDatabase().execSQL(sql);
        LibraryActivity activity = open();
        assertEquals("History;", titles(page(activity, "LibraryPage_SUBJECTS"), 1));
        GeneralDynamicFragment<?, ?> owners = page(activity, "LibraryPage_OWNERS");
        assertEquals("Library One;", titles(owners, 1));
        // Clicking the owner opens LibrarySeriesActivity for that owner, titled with its name and
        // listing only s2.
        owners.recyclerView.getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        LibrarySeriesActivity series = Robolectric.buildActivity(LibrarySeriesActivity.class, next).setup().get();
        assertEquals("Library One", series.getTitle().toString());
        assertEquals("Alpha;", titles(page(series, "LibraryMaster_OWNER"), 1));
    }

    @Test
    public void aCardOpensOnlyWhenSignedInAndItsMenuKeepsFavourites() throws Exception {
        LibraryActivity activity = open();
        GeneralDynamicFragment<?, ?> favourites = page(activity, "LibraryPage_FAVORITE_BOOK");
        RecyclerView all = page(activity, "LibraryPage_ALL_BOOK").recyclerView;
        choose(activity, R.id.action_order_by, R.id.action_order_by_title);
        titles(page(activity, "LibraryPage_ALL_BOOK"), 2);
        // Under title order row 0 is Alpha; signed out, the click shows the login-required dialog
        // and starts nothing.
        all.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.login_required), Views.dialogMessage());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        assertEquals("", titles(favourites, 0));
        // Row 1 is Beta, and its card menu adds it to the favourites.
        all.getChildAt(1).findViewById(R.id.menu).performClick();
        popupItem(R.id.add_to_favorite).performClick();
        assertEquals("Beta;", titles(favourites, 1));
        favourites.recyclerView.getChildAt(0).findViewById(R.id.menu).performClick();
        // A favourite's menu offers removal instead of adding.
        assertNull(popupItem(R.id.add_to_favorite));
        popupItem(R.id.remove_from_favorite).performClick();
        assertEquals("", titles(favourites, 0));
    }

    /** A library kept at schema 3 (Series without Key or Ownership) is upgraded and keeps its series. */
    @Test
    public void aVersion3LibraryIsUpgradedAndKeepsItsSeries() throws Exception {
        // Closing the helper and dropping the singleton makes the next getInstance open the file
        // rebuilt here.
        library.databaseHelper.close();
        LibraryDataProvider.instance = null;
        File file = new File(StorageDirs.getDirectory(""), "library.db");
        assertTrue(file.delete());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Series (AuthorId VARCHAR NOT NULL, Id VARCHAR, Language VARCHAR NOT NULL, ModifiedDate VARCHAR NOT NULL,"
                + " PublisherId VARCHAR NOT NULL, Title VARCHAR NOT NULL, ShortTitle VARCHAR NOT NULL, SerialCount INTEGER NOT NULL, PRIMARY KEY (Id))");
        db.execSQL("CREATE INDEX Series_ShortTitle_idx ON Series (ShortTitle)");
        db.execSQL("CREATE INDEX Series_Title_idx ON Series (Title)");
        db.execSQL("INSERT INTO Series VALUES ('a1', 's1', 'fa', '2020-01-01 00:00:00.000000', 'p1', 'Beta', 'Beta', 1)");
        // Stamping version 3 makes the helper run its upgrade when the file is next opened.
        db.setVersion(3);
        db.close();

        // After the upgrade the old row is still read with its title.
        assertEquals("Beta", LibraryDataProvider.getInstance().getSeries("s1").getTitle());
    }
}
