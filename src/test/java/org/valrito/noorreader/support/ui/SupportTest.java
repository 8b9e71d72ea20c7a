/*
 * Exercises the support screens under Robolectric, with user ali signed in before each test. It
 * covers the help page's web view, the new-ticket form and a ticket's thread with its reply and
 * close dialogs. The subject list comes from the server, so the tests wait for the spinner to fill
 * before reading it. The thread test creates its ticket through FeedbackClient and passes the
 * returned id and the active flag to the thread activity. It then drives each dialog through
 * Robolectric's latest dialog. toasted polls until the newest toast matches a string resource.
 */
package org.valrito.noorreader.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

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
import org.valrito.noorreader.support.FeedbackClient;
import org.valrito.testing.Accounts;
import org.valrito.testing.Wait;

import unnamed.TicketActivity;

/** Support: the help page, a new ticket under a subject the server gives, and a ticket's thread. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Runs before each test, so every test starts signed in.
        Accounts.signIn("ali");
    }

    private static boolean toasted(int text) throws Exception {
        // Only the newest toast is compared, so a matching toast followed by another does not
        // count.
        return Wait.until(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helpPageAndANewTicket() throws Exception {
        SupportActivity help = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The help page is a bundled asset loaded into the web view.
        assertEquals("file:///android_asset/support.html", Shadows.shadowOf(help.webView).getLastLoadedUrl());

        NewThreadActivity form = Robolectric.buildActivity(NewThreadActivity.class).setup().get();
        assertTrue(Wait.until(() -> form.issueTypeSpinner.getCount() == 3));
        // The send button stays disabled until a message is typed.
        assertFalse(form.sendButton.isEnabled());
        form.messageInput.setText("کتاب باز نمی‌شود");
        assertTrue(form.sendButton.isEnabled());
        form.sendButton.performClick();
        // Success shows as the ticket-created toast, after which the form finishes.
        assertTrue(toasted(R.string.ticket_created));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aFormOpenedForABookPicksTheBookSubjectOnceTheSubjectsArrive() throws Exception {
        NewThreadActivity form = Robolectric.buildActivity(NewThreadActivity.class,
                new Intent(app, NewThreadActivity.class).putExtra("feedback_book_title", "گلستان")).setup().get();
        assertTrue(Wait.until(() -> form.issueTypeSpinner.getCount() == 3));
        // Index 2 is the last of the three subjects; the selection can only be made once the list
        // has arrived.
        assertEquals(2, form.issueTypeSpinner.getSelectedItemPosition());   // the fourth, or the last when the stand-in gives three
    }

    @Test
    public void aTicketsThreadTakesARepliesAndCloses() throws Exception {
        TicketActivity first = new TicketActivity();
        first.setSubjectId("2");
        first.setDescription("سلام");
        // The ticket is created through the client rather than the form, and getData holds its id.
        String id = FeedbackClient.getInstance().createTicket(first).getData();
        TicketTthreadActivity thread = Robolectric.buildActivity(TicketTthreadActivity.class,
                new Intent(app, TicketTthreadActivity.class).putExtra("ticket_id", id).putExtra("active", true)).setup().get();
        // The single item is the ticket's opening message.
        assertTrue(Wait.until(() -> thread.ticketFragment.getAdapter().getItemCount() == 1));

        thread.newSubTicketButton.performClick();
        // The reply dialog is taken as Robolectric's latest dialog, so it must be read right after
        // the click that shows it.
        SubTicketDialog reply = (SubTicketDialog) ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.sub_ticket_dialog_text)).setText("هنوز نه");
        reply.findViewById(R.id.sub_ticket_dialog_accept).performClick();
        assertTrue(toasted(R.string.new_sub_ticket_registered));
        assertTrue(Wait.until(() -> thread.ticketFragment.getAdapter().getItemCount() == 2));   // what was sent: the stand-in's desk doesn't answer

        thread.closeTicketButton.performClick();
        CloseTicketDialog close = (CloseTicketDialog) ShadowDialog.getLatestDialog();
        // Accept stays disabled until a rating is set.
        assertFalse(close.acceptButton.isEnabled());
        ((RatingBar) close.findViewById(R.id.close_ticket_dialog_ratingbar)).setRating(4);
        close.acceptButton.performClick();
        assertTrue(toasted(R.string.ticket_closed));
        // Closing the ticket ends the thread screen as well as showing its toast.
        assertTrue(thread.isFinishing());
    }
}
