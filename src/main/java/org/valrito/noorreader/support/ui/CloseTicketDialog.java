/*
 * Dialog that asks for a rating before a ticket is closed. The accept button stays disabled until
 * the rating bar first changes, and ratings below one star are raised to one. On accept it casts
 * its listener to TicketTthreadActivity and runs a CloseTicketTask with that activity's ticket id
 * and the rating. It hands the outcome to a TicketCloseHandler and then dismisses; the close
 * button only dismisses.
 */
package org.valrito.noorreader.support.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

public final class CloseTicketDialog extends Dialog
        implements View.OnClickListener {

    public Button acceptButton, closeButton;
    public RatingBar ratingBar;
	public Context context;
    /**
     * Set on the first rating change; the accept button's enabled state depends on it.
     */
    public boolean ratingChosen = false;

	/**
	 * Must be a TicketTthreadActivity, because onClick casts it to one; when it is null, accept
	 * does nothing.
	 */
	public CloseTicketListener closeTicketListener;

	public CloseTicketDialog(TicketTthreadActivity context) {
        super(context, R.style.Theme_ebo_Dialog);
		this.context = context;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_ticket_dialog_accept:
				// With no listener, the click is ignored and the dialog stays open.
				if (closeTicketListener != null) {
					float rating = ratingBar.getRating();
					TicketTthreadActivity activity = (TicketTthreadActivity) closeTicketListener;
					// The dialog is dismissed as soon as the task is started; the outcome is
					// reported through the TicketCloseHandler.
					TicketTthreadActivity.CloseTicketTask task = new TicketTthreadActivity.CloseTicketTask(activity.ticketId, rating);
					task.callback = new TicketCloseHandler(activity);
                    task.execute();
                    dismiss();
				}
				break;
			case R.id.close_ticket_dialog_close:
                dismiss();
				break;

		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.close_ticket, null);
        setContentView(view);

        findViewById(R.id.close_ticket_dialog_root);

        TextView title = findViewById(R.id.close_ticket_dialog_title);
        title.setText(R.string.close_ticket);

        TextView textRejected = findViewById(R.id.close_ticket_dialog_text_rejected);

		acceptButton = findViewById(R.id.close_ticket_dialog_accept);
        closeButton = findViewById(R.id.close_ticket_dialog_close);

        acceptButton.setOnClickListener(this);
        // Accept starts disabled so that a ticket cannot be closed before a rating is picked.
        acceptButton.setEnabled(false);
        acceptButton.setClickable(false);
        closeButton.setOnClickListener(this);

        ratingBar = findViewById(R.id.close_ticket_dialog_ratingbar);
        ratingBar.setRating(0f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Ratings below one, such as 0 after the bar is cleared, are raised to 1, so an
                // enabled accept always sends at least 1.
                if(v < 1f){
                    ratingBar.setRating(1f);
                }
                ratingChosen = true;
                // After the clamp the rating is at least 1, so this is true for any change after
                // the first.
                boolean sendButtonEnabled = ratingBar.getRating() > 0 && ratingChosen;
                acceptButton.setEnabled(sendButtonEnabled);
                acceptButton.setClickable(sendButtonEnabled);
                acceptButton.setTextColor(ContextCompat.getColor(context,
                        sendButtonEnabled ? R.color.accept_button_color : R.color.grey_400));
            }
        });
    }

    public interface CloseTicketListener {
	}

}
