package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.testing.TestServer;

import unnamed.BookSeries;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.testing.Fresh;

/** The drawer of the library: its items start their screens. */
@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    private Application app;
    private LibraryActivity library;

    @Before
    public void open() throws Exception {
        app = Fresh.app();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Shadows.shadowOf(app).clearNextStartedActivities();
    }

    private Intent click(int id) {
        Drawer drawer = library.getDrawer();
        int position = drawer.getPosition(id);
        drawer.getRecyclerView().scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void itemsStartTheirScreens() {
        assertEquals("org.valrito.noorreader.store.ui.StoreActivity", click(R.id.action_store).getComponent().getClassName());
        assertEquals(NotificationActivity.class.getName(), click(R.id.action_downloads).getComponent().getClassName());
        assertEquals("org.valrito.noorreader.settings.AppSettingsActivity", click(R.id.action_settings).getComponent().getClassName());
        Intent about = click(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("about.html", about.getStringExtra("asset_file"));
        assertEquals(Intent.ACTION_CHOOSER, click(R.id.action_share).getAction());
        assertEquals(Intent.ACTION_CHOOSER, click(R.id.action_recommend).getAction());
    }

    @Test
    public void signedOutItemsAskForSignIn() {
        assertNull(click(R.id.action_my_books));
        assertEquals(library.getString(R.string.login_required), Fresh.dialogMessage());
        assertNull(click(R.id.action_wishlist));
        assertNull(click(R.id.action_feedback));
    }

    @Test
    public void signedInHeaderShowsTheUserAndGatedItemsOpen() {
        Fresh.signIn("reader1", "visitor-1");
        ShadowLooper.idleMainLooper();
        View header = library.getDrawer().getHeader();
        assertEquals("reader1 N", ((TextView) header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)).getText().toString());
        assertEquals("org.valrito.noorreader.store.ui.MyBooksActivity", click(R.id.action_my_books).getComponent().getClassName());
        assertEquals("org.valrito.noorreader.store.ui.WishListActivity", click(R.id.action_wishlist).getComponent().getClassName());
        assertEquals("org.valrito.noorreader.support.ui.SupportActivity", click(R.id.action_feedback).getComponent().getClassName());
        header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current).performClick();
        assertEquals(ProfileActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The count on an item's badge (in the digits of the app's language). */
    private int badge(int id) {
        return Integer.parseInt(String.valueOf(((PrimaryDrawerItem) library.getDrawer().getDrawerItem(id)).getBadge()));
    }

    @Test
    public void wishingABookCountsOnItsBadge() throws Exception {
        TestServer.start();
        app = Fresh.app();
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Fresh.signIn("reader2", "visitor-2");
        ShadowLooper.idleMainLooper();
        assertEquals(0, badge(R.id.action_wishlist));
        BookSeries book = AppGson.gson.fromJson("{\"ID\":\"1002\"}", BookSeries.class);
        Thread add = new Thread(() -> StoreService.getInstance().addToWishlist(book));
        add.start();
        add.join();
        Fresh.await(() -> badge(R.id.action_wishlist) == 1);
        assertEquals(1, badge(R.id.action_wishlist));
        assertTrue(book.isInWishlist());
    }
}
