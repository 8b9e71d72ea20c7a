/*
 * Tests of the store's book page on the StoreTest base, which supplies start, intent and
 * nextActivity; the Views helpers find text, rows and dialogs. Each test opens a fixture series by
 * id and waits until both the series and its comments fragment have loaded. It then checks which
 * buttons the planar view shows for the account state and what pressing them starts. The helpers
 * wished and comment read the server's wish list and comments back through StoreService, so that
 * changes made on the page can be checked on the server side.
 */
package org.valrito.noorreader.store.ui;

import static org.junit.Assert.*;
import static org.valrito.testing.Views.*;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookStateType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.model.WishingListType;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;
import org.valrito.testing.Accounts;
import org.valrito.testing.StoreTest;
import org.valrito.testing.Wait;

import unnamed.BookSeries;
import unnamed.SeriesItem;

/** Job 8: a book's page: sample, download, buy, read, wish list and comments. */
public class BookDetailActivityTest extends StoreTest {

    static BookDetailActivity open(String seriesId) {
        BookDetailActivity book = start(BookDetailActivity.class, intent(BookDetailActivity.class).putExtra("series_id", seriesId));
        // Both parts load asynchronously, so the helper returns only when the series is bound and
        // the comments fragment exists.
        assertTrue(Wait.until(() -> book.series != null && book.commentsFragment != null));
        return book;
    }

    @Test
    public void aFreeBookShowsItsPagesOpensItsSampleAndIsDownloaded() {
        BookDetailActivity book = open("1001");
        View root = book.getWindow().getDecorView();
        assertNotNull(text(root, "گلستان"));
        assertNotNull(text(root, "کلاسیک"));
        // the author's other book and the first comment
        assertTrue(Wait.until(() -> text(root, "بوستان") != null && text(root, "نثری شیرین") != null));

        StoreItemPlanarView planar = book.planarView;
        // For a book the user has not got, the read button is the sample button, and it opens the
        // first volume, 1001_01.
        assertEquals(R.id.read_sample, planar.readButton.getId());
        planar.readButton.performClick();
        assertEquals("1001_01", nextActivity().getStringExtra("doc_id"));
        // A free book's buy button is a download button, and pressing it puts the volume in the
        // DOWNLOAD state.
        assertEquals(R.id.download, planar.buyButton.getId());
        planar.buyButton.performClick();
        BookContext volume = ReaderApp.getBookService().getBookContext("1001_01");
        assertEquals(BookStateType.DOWNLOAD, volume.state.getType());
        // The wait is not asserted; it lets the download end before the test does.
        Wait.until(() -> !volume.isDownloading());
    }

    @Test
    public void aBookIsBoughtOnlyWhenSignedInAndAPdfSampleOpensInThePdfViewer() {
        BookDetailActivity book = open("1004");
        StoreItemPlanarView planar = book.planarView;
        // One volume-number view per volume of this three-volume series.
        assertEquals(3, views(book.getWindow().getDecorView(), "volume_number").size());
        assertEquals(R.id.buy, planar.buyButton.getId());
        planar.buyButton.performClick();
        // Signed out, buying starts no activity and asks the user to log in.
        assertNull(nextActivity());
        assertEquals(book.getString(R.string.login_required), dialogMessage());

        Accounts.signIn("ali");
        planar.buyButton.performClick();
        // Signed in, buying sends an order whose first item has id 5004.
        assertEquals(5004, ((List<SeriesItem>) nextActivity().getSerializableExtra("order_list")).get(0).getId());
        planar.readButton.performClick();
        assertEquals("الشفاء", nextActivity().getStringExtra("doc_title"));
    }

    /**
     * Scans only the first 20 entries of the full wish list.
     */
    static boolean wished(String seriesId) {
        for (Object w : (List<?>) StoreService.getInstance().getWishList(WishingListType.ALL, 0, 20).getData())
            if (((BookSeries) w).getId().equals(seriesId))
                return true;
        return false;
    }

    @Test
    public void theWishListMenuAddsAndRemovesTheBookForASignedInUser() {
        BookDetailActivity book = open("1002");
        // Signed out, the wish-list menu item asks the user to log in instead of adding the book.
        Shadows.shadowOf(book).clickMenuItem(R.id.action_add_to_wishlist);
        assertEquals(book.getString(R.string.login_required), dialogMessage());

        Accounts.signIn("ali");
        Shadows.shadowOf(book).clickMenuItem(R.id.action_add_to_wishlist);
        // Polled because the change reaches the series asynchronously; wished then checks that the
        // server agrees.
        assertTrue(Wait.until(() -> book.series.isInWishlist()));
        assertTrue(wished("1002"));
        Shadows.shadowOf(book).clickMenuItem(R.id.action_remove_from_wishlist);
        assertTrue(Wait.until(() -> !book.series.isInWishlist()));
        assertFalse(wished("1002"));
    }

    @Test
    public void aReceivedBookOffersReadingWhichStillNeedsOwnershipOrASubscription() {
        Accounts.signIn("ali");
        // The volume's metadata is fetched while signed in before the page opens, and the page
        // then shows the book as received.
        StoreService.getInstance().getBookMetadata(new ArrayList<>(Arrays.asList("1001_01")));
        BookDetailActivity book = open("1001");
        StoreItemPlanarView planar = book.planarView;
        assertEquals(book.getString(R.string.received), planar.possessionView.getText().toString());
        assertEquals(R.id.read, planar.readButton.getId());
        // nothing in the library owns the book and there is no subscription: no reader opens
        planar.readButton.performClick();
        // Reading a received book still needs the book in the library or a plan, so no reader
        // starts and the not-subscribed dialog appears.
        assertNull(nextActivity());
        assertEquals(book.getString(R.string.message_not_subscribed), dialogMessage());
    }

    static CommentDialog commentDialog(BookDetailActivity book) {
        book.editCommentFab.performClick();
        // The comment dialog is taken as the latest dialog, and its content is visible only after
        // its data has loaded.
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        assertTrue(Wait.until(() -> dialog.rootView.getVisibility() == View.VISIBLE));
        return dialog;
    }

    static Comment comment(String user) {
        // Looks through the first 20 comments of series 1003 for the user's own comment and
        // returns null when there is none.
        for (Object c : (List<?>) StoreService.getInstance().getComments(0, 20, "1003").getData())
            if (((Comment) c).getUserName().equals(user))
                return (Comment) c;
        return null;
    }

    @Test
    public void aSignedInUserWritesEditsAndReportsComments() {
        Accounts.signIn("ali");
        BookDetailActivity book = open("1003");
        View root = book.getWindow().getDecorView();
        assertTrue(Wait.until(() -> text(root, "چاپی پاکیزه") != null));

        // another user's comment is not the user's own: the dialog starts a new one
        CommentDialog dialog = commentDialog(book);
        // The dialog's state string selects its mode: new_comment, edit_comment or rejected.
        assertEquals("new_comment", dialog.state);
        dialog.textInput.setText("خواندنی");
        dialog.ratingBar.setRating(4);
        dialog.acceptButton.performClick();
        assertTrue(Wait.until(() -> comment("ali") != null && text(root, "خواندنی") != null));
        // The rating is stored as 4 exactly, with a delta of zero.
        assertEquals(4f, comment("ali").getBookRate(), 0f);

        dialog = commentDialog(book);
        // A second open finds the user's own comment and edits it, prefilled with its text.
        assertEquals("edit_comment", dialog.state);
        assertEquals("خواندنی", dialog.textInput.getText().toString());
        dialog.textInput.setText("بسیار خواندنی");
        dialog.acceptButton.performClick();
        assertTrue(Wait.until(() -> "بسیار خواندنی".equals(comment("ali").getMessage()) && text(root, "بسیار خواندنی") != null));

        // reporting another user's comment, further down the list, after confirming
        assertTrue(Wait.until(() -> book.commentsFragment.getAdapter().getItemCount() == 2));
        // Scrolls so that the second row is bound before row looks it up by its text.
        book.commentsFragment.recyclerView.scrollToPosition(1);
        assertTrue(Wait.until(() -> text(root, "چاپی پاکیزه") != null));
        row(text(root, "چاپی پاکیزه")).findViewById(R.id.comment_item_report_tv).performClick();
        // Reporting asks for confirmation first, and the toast follows the positive button.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Wait.until(() -> book.getString(R.string.report_registered).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aRejectedCommentShowsTheOperatorsNoteAndIsDeleted() {
        Accounts.signIn("reader3");
        CommentDialog dialog = commentDialog(open("1005"));
        // This account's comment was rejected, so the dialog shows the operator's note and a
        // delete button.
        assertEquals("rejected", dialog.state);
        assertEquals("نظر با قوانین سازگار نیست.", dialog.rejectedView.getText().toString());
        assertEquals(View.VISIBLE, dialog.deleteButton.getVisibility());
        dialog.deleteButton.performClick();
        assertTrue(Wait.until(() -> !dialog.isShowing()));
        // Deleting closes the dialog and leaves series 1005 without comments on the server.
        assertTrue(((List<?>) StoreService.getInstance().getComments("1005").getData()).isEmpty());
    }

    @Test
    public void aLikeAfterADislikeLeavesOnlyTheLikeMarked() {
        Accounts.signIn("ali");
        BookDetailActivity book = open("1003");
        View root = book.getWindow().getDecorView();
        assertTrue(Wait.until(() -> text(root, "چاپی پاکیزه") != null));
        View row = row(text(root, "چاپی پاکیزه"));
        android.widget.TextView like = row.findViewById(R.id.comment_item_add_like);
        android.widget.TextView dislike = row.findViewById(R.id.comment_item_remove_like);
        int red = androidx.core.content.ContextCompat.getColor(book, R.color.decline_button_color);
        int green = androidx.core.content.ContextCompat.getColor(book, R.color.accept_button_color);
        dislike.performClick();
        // A dislike colours its own label with the decline colour.
        assertTrue(Wait.until(() -> dislike.getCurrentTextColor() == red));
        like.performClick();
        assertTrue(Wait.until(() -> like.getCurrentTextColor() == green));
        // A later like turns the like label green and sets the dislike label back to the secondary
        // text colour.
        assertEquals(androidx.core.content.ContextCompat.getColor(book, R.color.secondary_text_color_light), dislike.getCurrentTextColor());
    }

    @Test
    public void aBookWithNoVolumesListedOpensNoSampleAndDoesNotCrash() {
        BookDetailActivity book = start(BookDetailActivity.class, intent(BookDetailActivity.class)
                .putExtra("series", "{\"ID\":\"1999\",\"Title\":\"نمونه\",\"Price\":1000,\"VolumeCount\":1}"));
        StoreItemPlanarView planar = book.planarView;
        assertEquals(R.id.read_sample, planar.readButton.getId());
        planar.readButton.performClick();
        // Pressing it starts nothing, and the activity stays alive.
        assertNull(nextActivity());
    }

    @Test
    public void aSeriesBoundAfterASingleVolumeOneDoesNotKeepItsPageCount() {
        BookDetailActivity book = open("1001");
        StoreItemPlanarView planar = book.planarView;
        // A single-volume series shows a page count.
        assertTrue(planar.pageCountView.getText().toString().length() > 0);
        BookSeries threeVolumes = open("1004").series;
        // Binding the three-volume series to the same view clears that count instead of keeping
        // the old one.
        planar.bindItem(threeVolumes);
        assertEquals("", planar.pageCountView.getText().toString());
    }

    @Test
    public void theCommentsPageIsStillWiredAfterTheScreenIsRecreated() {
        ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class,
                intent(BookDetailActivity.class).putExtra("series_id", "1003")).setup();
        assertTrue(Wait.until(() -> controller.get().commentsFragment != null));
        // This controller was not built by start, so the finally block tears it down even when an
        // assertion fails.
        try {
            // Recreation builds a new activity instance, and the comments fragment has to be wired
            // to it again.
            controller.recreate();
            BookDetailActivity book = controller.get();
            assertTrue(Wait.until(() -> book.series != null && book.commentsFragment != null));
            // The fragment's listener is the new activity, not the one that was destroyed.
            assertSame(book, book.commentsFragment.listener);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
