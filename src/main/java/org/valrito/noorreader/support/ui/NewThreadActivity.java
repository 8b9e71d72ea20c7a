/*
 * Screen for writing a new support ticket: the user picks a subject from a spinner filled from the
 * service and types a message of up to 400 characters and 12 lines. A SubjectLoader task fetches
 * the subject list, and its result reaches the adapter through ListResultHandler.
 * SendClickListener handles the send button using the same adapter. updateSendButton runs at start
 * and on every text change, so the button is enabled only while the message is non-empty.
 * CreateTicketTask reports whether the service accepted the ticket.
 */
package org.valrito.noorreader.support.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.support.FeedbackClient;

import unnamed.ApiListResult;
import unnamed.BackgroundTask;
import unnamed.BaseActivity;
import unnamed.FontApplier;
import unnamed.ListResultHandler;
import unnamed.SendClickListener;
import unnamed.StringChecks;
import unnamed.Subject;
import unnamed.TicketActivity;

public class NewThreadActivity extends BaseActivity {
	/**
	 * Backing list for the SubjectAdapter; it is empty until the subjects load.
	 */
	public ArrayList subjects = new ArrayList();
	public static final int defaultIndex = 0;
	public TextView lengthLabel;
    public Spinner issueTypeSpinner;
    public Button sendButton;
    public EditText messageInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_feedback);

        setTitle(R.string.new_ticket);

        enableParentActivity(true);
        setContentView(R.layout.activity_new_ticket);

        View rootView = getWindow().getDecorView();
        FontApplier.apply(rootView, Font.REGULAR.getTypeface());

        LinearLayout bookSuggestLayout = findViewById(R.id.book_suggest_layout);
        issueTypeSpinner = findViewById(R.id.sp_issue_type);
        sendButton = findViewById(R.id.btn_send_message);
        messageInput = findViewById(R.id.text_message_edt);
        lengthLabel = findViewById(R.id.new_ticket_text_length);

        // Places the cursor after any text already present.
        messageInput.setSelection(messageInput.getText().length());
        // The counter is filled with the current length and 400, the same cap that the
        // LengthFilter below enforces.
        lengthLabel.setText(String.format(getResources()
                    .getString(R.string.comment_length_place_holder),
                    messageInput.getText().length(), 400));

        messageInput.setHint(getResources().getText(R.string.your_sub_ticket));
        // The counter starts in the decline color because the message starts empty.
        lengthLabel.setTextColor(ContextCompat.getColor(this, R.color.decline_button_color));
        messageInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(400)
        });


        // Called before the watcher is attached, so the button starts disabled for an empty
        // message.
        updateSendButton();

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.toString().equals("");
                // An empty message turns the counter back to the decline color; any text turns it
                // grey.
                if (s.length() == 0){
                    messageInput.setHint(getResources().getText(R.string.your_sub_ticket));
                    lengthLabel.setTextColor(ContextCompat.getColor(NewThreadActivity.this,R.color.decline_button_color));
                }else {
                    lengthLabel.setTextColor(ContextCompat.getColor(NewThreadActivity.this,R.color.grey_500));
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                lengthLabel.setText(String.format(getResources()
                        .getString(R.string.comment_length_place_holder), editable.length(), 400));
                /* If the message takes more than 12 lines,
                 * the last character of messageInput is deleted to prevent more lines */
                if (messageInput.getLayout() != null)
                    if (messageInput.getLayout().getLineCount() > 12) {
                        messageInput.getText().delete(messageInput.getText().length() - 1, messageInput.getText().length());
                    }
            }
        });

        EditText author = findViewById(R.id.txtBookAuthor);

        // The adapter is built over the subjects list, and the same adapter instance goes to the
        // loader's handler and to the send listener.
        SubjectAdapter subjectAdapter = new SubjectAdapter(this, subjects);
        subjectAdapter.setDropDownViewResource(R.layout.simple_dropdown_item_1line);
        issueTypeSpinner.setAdapter(subjectAdapter);


        SubjectLoader task = new SubjectLoader();
        task.callback = new ListResultHandler(this, subjectAdapter);
        task.execute();

        sendButton.setOnClickListener(new SendClickListener(this, subjectAdapter));
        issueTypeSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener());
        
        // When opened for a book, the fourth subject in the service's order is preselected once
        // the subjects have loaded.
        String bookTitle = getIntent( ).getStringExtra("feedback_book_title");
        if (!StringChecks.isEmpty(bookTitle)) {
            subjectAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The observer stays registered, so index 3 is selected again on every later
                    // change to the adapter's data.
                    issueTypeSpinner.setSelection(3);
                }
            });
        }

	}

    /**
     * Enabled state, clickability and background color follow one rule: the message has at least
     * one character, and whitespace counts.
     */
    public final void updateSendButton() {
        boolean sendButtonEnabled = messageInput.getText().length() > 0;
        sendButton.setEnabled(sendButtonEnabled);
        sendButton.setClickable(sendButtonEnabled);
        sendButton.setBackgroundColor(
                ContextCompat.getColor(this,
                        sendButtonEnabled ? R.color.primary_color : R.color.grey_400));
    }

    /**
     * Runs getSubjectList and returns only its data list, dropping the result's codes and message.
     */
    public static final class SubjectLoader extends BackgroundTask<Void, List<Subject>> {

        @Override
        protected List<Subject> doInBackground(Void... voids) {
            ApiListResult<Subject> response = FeedbackClient.getInstance().getSubjectList();
            return response.data;
        }
    }

    /**
     * Applies the app's regular font to both the closed spinner view and each drop-down row.
     */
    public final class SubjectAdapter extends ArrayAdapter<Subject> {

        public SubjectAdapter(Context context, ArrayList<Subject> subjects) {
            super ( context, android.R.layout.simple_spinner_item, subjects) ;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super .getDropDownView(position, convertView, parent);
            FontApplier.apply(view, Font.REGULAR.getTypeface());
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super .getView(position, convertView, parent);
            FontApplier.apply(view, Font.REGULAR.getTypeface());
            return view;
        }
    }

    /**
     * Empty marker posted on the default EventBus by TicketInsertListener after a ticket is
     * created.
     */
    public static final class TicketCreatedEvent {}

    /**
     * Returns a Boolean boxed as Object: true when the service does not report failure.
     * TicketInsertListener casts it back.
     */
    public static final class CreateTicketTask extends BackgroundTask<Void, Object> {

		public TicketActivity ticket;

		public CreateTicketTask(TicketActivity ticket) {
			this.ticket = ticket;
		}

		@Override
		protected Object doInBackground(Void... voids) {
			FeedbackClient client = FeedbackClient.getInstance();
			return !client.createTicket(ticket).isFailed();
		}
	}
}
