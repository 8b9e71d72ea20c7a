/*
 * Tests the navigation drawer that LibraryActivity builds with the MaterialDrawer library: which
 * screen or chooser each item starts, how the account items behave signed out and signed in, the
 * header's user name, and the wish-list badge. Each test gets a fresh library from open. The click
 * helper scrolls the drawer's RecyclerView to an item, taps its row and pops the next started
 * intent from the shadow application. Account state comes from the Accounts test helper, so after
 * each sign-in the main looper is idled before the drawer is read.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.testing.Accounts;
import org.valrito.testing.Views;
import org.valrito.testing.Wait;

import unnamed.BookSeries;

/** The drawer of the library: its items, its header and its badges. */
@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LibraryActivity library;

    @Before
    public void open() {
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Drops any intents that the library's own start queued, so that click sees only what the
        // tapped item started.
        Shadows.shadowOf(app).clearNextStartedActivities();
    }

    /** Taps an item's row; gives the screen it starts (its class name), if any. */
    private String click(int id) {
        Drawer drawer = library.getDrawer();
        // Rows off screen have no view holder, so the drawer is scrolled to the item's position
        // and the looper is idled to lay it out; findViewHolderForAdapterPosition could give null
        // without this.
        int position = drawer.getPosition(id);
        drawer.getRecyclerView().scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Work posted by the click runs only when the looper is idled, so the looper is run again
        // before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        // An explicit intent gives its short class name relative to the package, e.g.
        // ".store.ui.StoreActivity". A chooser has no component, so its action is returned
        // instead. Null means nothing was started, as when a dialog opens.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    /** The count on an item's badge (in the digits of the app's language). */
    private int badge(int id) {
        // Integer.parseInt accepts any Unicode decimal digits, so a badge written in the app's own
        // digits still parses to its count.
        return Integer.parseInt(String.valueOf(((PrimaryDrawerItem) library.getDrawer().getDrawerItem(id)).getBadge()));
    }

    @Test
    public void itemsStartTheirScreens() {
        assertEquals(".store.ui.StoreActivity", click(R.id.action_store));
        assertEquals(".app.NotificationActivity", click(R.id.action_downloads));
        assertEquals(".settings.AppSettingsActivity", click(R.id.action_settings));
        assertEquals(".app.AboutActivity", click(R.id.action_about));
        // Share and recommend both start a chooser, so the action is checked instead of a class.
        assertEquals(Intent.ACTION_CHOOSER, click(R.id.action_share));
        assertEquals(Intent.ACTION_CHOOSER, click(R.id.action_recommend));
        assertEquals(".library.ui.LibraryActivity", click(R.id.action_library));
        // Import starts nothing at once: it opens a confirmation dialog, and only that dialog's
        // positive button starts the file explorer.
        assertNull(click(R.id.action_import));
        assertEquals(library.getString(R.string.import_dialog_confirm), Views.dialogMessage());
        Views.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(".nbkfileexplorer.NBKFileExplorerActivity",
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        // signed out, the account's items ask for a sign-in
        assertNull(click(R.id.action_my_books));
        assertEquals(library.getString(R.string.login_required), Views.dialogMessage());
        assertNull(click(R.id.action_wishlist));
        assertNull(click(R.id.action_feedback));
    }

    @Test
    public void signedInTheHeaderShowsTheUserAndTheAccountsItemsOpen() {
        Accounts.signIn("reader1");
        // Idling lets the drawer take up the sign-in before its header is read.
        ShadowLooper.idleMainLooper();
        View header = library.getDrawer().getHeader();
        assertEquals("reader1 N", ((TextView) header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)).getText().toString());
        assertEquals(".store.ui.MyBooksActivity", click(R.id.action_my_books));
        assertEquals(".store.ui.WishListActivity", click(R.id.action_wishlist));
        assertEquals(".support.ui.SupportActivity", click(R.id.action_feedback));
        // Tapping the current account in the header opens the profile.
        header.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_current).performClick();
        assertEquals(ProfileActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWishCountsOnItsBadgeAndANewSubscriptionIsGreeted() throws Exception {
        Accounts.signIn("reader2");
        ShadowLooper.idleMainLooper();
        assertEquals(0, badge(R.id.action_wishlist));
        // A series with only its ID set is built through the app's Gson, which maps the JSON key
        // "ID".
        BookSeries book = AppGson.gson.fromJson("{\"ID\":\"1002\"}", BookSeries.class);
        // addToWishlist runs on its own thread and is joined, so the call is made off the main
        // thread. The badge update it causes arrives later, so the test waits until the badge
        // reads 1.
        Thread add = new Thread(() -> StoreService.getInstance().addToWishlist(book));
        add.start();
        add.join();
        Wait.until(() -> badge(R.id.action_wishlist) == 1);
        assertEquals(1, badge(R.id.action_wishlist));

        // A new subscription is greeted in a dialog whose message contains the subscription's
        // title.
        Accounts.subscribe(7001);
        assertTrue(Views.dialogMessage().contains(Subscription.getInstance().subscriptionInfo.getTitle()));
    }

    /** A signed-in account whose profile is not stored (yet) still gets its drawer: the library opens. */
    @Test
    public void anAccountWithoutAStoredProfileStillOpensTheLibrary() {
        android.accounts.Account account = Accounts.signIn("reader3");
        ShadowLooper.idleMainLooper();
        // Clearing the userInfo user data leaves a signed-in account with no stored profile; a
        // newly built library must still create its drawer header.
        org.valrito.account.INoorAccount.getInstance().accountManager.setUserData(account, "userInfo", null);
        LibraryActivity again = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        assertTrue(again.getDrawer().getHeader() != null);
    }
}
