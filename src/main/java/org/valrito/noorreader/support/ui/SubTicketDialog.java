/*
 * Shows a dialog where the user writes a reply of up to 400 characters and 12 lines to a ticket,
 * then sends it in the background. onCreate wires the views and a text watcher that keeps the
 * length counter, its color and the accept button in step with the text. Pressing accept builds a
 * TicketActivity from the text and hands it, with ticketId, to SubTicketSendTask, whose result
 * goes to SubTicketSentHandler, which dismisses the dialog only on success. ticketId and listener
 * are read but never assigned here, so they must be set before accept is pressed.
 */
package org.valrito.noorreader.support.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.support.FeedbackClient;

import unnamed.BackgroundTask;
import unnamed.TicketActivity;

public final class SubTicketDialog extends Dialog implements View.OnClickListener {

    public View rootView;
    public Context context;
    public SubTicketListener listener;
    public String ticketId;
    public EditText commentInput;
    public Button acceptButton;
    public TextView lengthCounter;
    public ProgressBar progressBar;
    public TicketActivity subTicket;

    public SubTicketDialog(Context context) {
        // The given context is kept for resources and colors, and SubTicketSentHandler later shows
        // a toast with it.
        super(context, R.style.Theme_ebo_Dialog);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.sub_ticket_dialog, null));
        ((TextView) findViewById(R.id.sub_ticket_dialog_title)).setText(context.getString(R.string.new_sub_ticket));
        commentInput =  findViewById(R.id.sub_ticket_dialog_text);
        lengthCounter = findViewById(R.id.sub_ticket_dialog_text_length);
        acceptButton = findViewById(R.id.sub_ticket_dialog_accept);
        acceptButton.setOnClickListener(this);
        Button closeButton = findViewById(R.id.sub_ticket_dialog_close);
        closeButton.setOnClickListener(this);
        rootView = findViewById(R.id.sub_ticket_dialog_root);
        progressBar = findViewById(R.id.sub_ticket_dialog_progress_bar);
        rootView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The counter is the placeholder format filled with the current length and the limit 400,
        // so an empty field shows it with 0 and 400.
        commentInput.setSelection(commentInput.getText().length());
        lengthCounter.setText(String.format(context.getResources().getString(R.string.comment_length_place_holder), commentInput.getText().length(), 400));
        commentInput.setHint(context.getResources().getText(R.string.your_sub_ticket));
        lengthCounter.setTextColor(ContextCompat.getColor(context, R.color.decline_button_color));
        // This 400 must match the limit passed to the counter here and in afterTextChanged.
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
        // Called once here so the button starts disabled for an empty field, before any typing
        // fires the watcher.
        updateSendButton();

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.toString().equals("");
                // An empty field shows the counter in the decline color as a cue that nothing can
                // be sent yet; any text switches it to grey.
                if (s.length() == 0) {
                    commentInput.setHint(context.getResources().getText(R.string.your_sub_ticket));
                    lengthCounter.setTextColor(ContextCompat.getColor(context, R.color.decline_button_color));
                } else
                    lengthCounter.setTextColor(ContextCompat.getColor(context, R.color.grey_500));

                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                lengthCounter.setText(String.format(context.getResources().getString(R.string.comment_length_place_holder), s.length(), 400));
                // Keep the comment within 12 lines by dropping the last typed character
                if (commentInput.getLayout() != null && commentInput.getLayout().getLineCount() > 12)
                    commentInput.getText().delete(commentInput.getText().length() - 1, commentInput.getText().length());
            }
        });
    }

    /**
     * Enabled and clickable only when at least one character is present, and the text color
     * follows, so even a single space is enough to send.
     */
    public final void updateSendButton() {
        boolean enabled = commentInput.getText().length() > 0;
        acceptButton.setEnabled(enabled);
        acceptButton.setClickable(enabled);
        acceptButton.setTextColor(ContextCompat.getColor(context, enabled ? R.color.accept_button_color : R.color.grey_400));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_ticket_dialog_accept:
                // A new reply is built on each press, always with an empty title.
                subTicket = new TicketActivity();
                subTicket.setDescription(commentInput.getText().toString());
                subTicket.setTitle("");
                // The task keeps its own references to ticketId and the reply, and the handler
                // holds the dialog so it can dismiss it later; a failed send leaves the dialog
                // open with its text for another try.
                SubTicketSendTask task = new SubTicketSendTask(ticketId, subTicket);
                task.callback = new SubTicketSentHandler(this);
                task.executeWithProgress(context, R.string.message_sending);
                break;
            case R.id.sub_ticket_dialog_close:
                dismiss();
                break;
        }
    }

    public static final class SubTicketSendTask extends BackgroundTask {

        public TicketActivity subTicket;
        public String ticketId;

        public SubTicketSendTask(String ticketId, TicketActivity subTicket) {
            this.subTicket = subTicket;
            this.ticketId = ticketId;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Returns a Boolean, true when the response from createActivity reports no error;
            // SubTicketSentHandler casts its result to Boolean.
            return !FeedbackClient.getInstance().createActivity(ticketId, subTicket).hasError();
        }
    }

    /**
     * Declares no methods; SubTicketSentHandler treats a non-null listener as a
     * TicketTthreadActivity.
     */
    public interface SubTicketListener {
    }

}
