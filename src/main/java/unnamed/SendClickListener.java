/*
 * Builds a support ticket from the new-ticket form and submits it in a background task shown
 * behind a progress dialog, with TicketInsertListener receiving the outcome.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.ui.NewThreadActivity;
import org.valrito.noorreader.support.ui.TicketInsertListener;

/**
 * Send button of the new-ticket form: opens a ticket under the chosen subject with the typed
 * message, behind a progress dialog.
 */
public final class SendClickListener implements View.OnClickListener {
    public final NewThreadActivity activity;
    public final NewThreadActivity.SubjectAdapter adapter;

    public SendClickListener(NewThreadActivity activity, NewThreadActivity.SubjectAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TicketActivity ticket = new TicketActivity();
        Subject subject = (Subject) activity.issueTypeSpinner.getSelectedItem();
        // With no subject selected, the ticket is sent without a subject id or title.
        if (subject != null) {
            ticket.setSubjectId(subject.id);
            ticket.setTitle(subject.name);
        }
        ticket.setDescription(activity.messageInput.getText().toString());
        NewThreadActivity.CreateTicketTask task = new NewThreadActivity.CreateTicketTask(ticket);
        // The callback is attached before executeWithProgress starts the task, so the task has it
        // when the insert finishes.
        task.callback = new TicketInsertListener(activity, ticket);
        task.executeWithProgress(activity, R.string.message_sending);
    }
}
