/*
 * Collects a feedback report from a form and sends it in the background. The send button validates
 * the input and builds a FeedbackMessage with app, device and user details plus the chosen type.
 * When the device is online it hands the message to SendFeedbackTask, which calls FeedbackClient
 * off the main thread and reports the outcome in a dialog. Choosing the book suggestion type swaps
 * the message box for title, author and publisher fields, whose values are sent as a JSON string
 * in place of the message. Opening the screen with a feedback_book_title extra fills in the title
 * and locks the type to book suggestion.
 */
package org.valrito.noorreader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.dialog.ProgressDialog;
import org.valrito.noorreader.support.FeedbackClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.AuthService;
import org.valrito.noorreader.app.Font;
import unnamed.FontApplier;
import unnamed.NetworkUtils;
import unnamed.ProgressDialogFactory;
import unnamed.ApiResult;
import unnamed.StringChecks;

public class FeedbackActivity extends ReaderActivity {
    /**
     * Spinner position of FeedbackType.SUGGEST_BOOK in the array built in onCreate (0
     * APPLICATION_BUG, 1 CONTENT_BUG, 2 SUGGESTION, 3 SUGGEST_BOOK). If that array is reordered,
     * this value must change with it.
     */
    private static final int DIALOG_ITEM_POSITION_PURCHASE = 3;
    Spinner issueTypeSpinner;
    EditText messageEdit;
    Button sendButton;
    private TextView typeText;
    private LinearLayout bookSuggestLayout;
    private EditText bookTitleEdit;
    private EditText bookAuthorEdit;
    private EditText bookPublisherEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_feedback);
        setTitle(R.string.mnu_feedback);
        setContentView(R.layout.feedback_form);
        setBackNavigationEnabled(true);

        // Applied once, to the views that exist now. The spinner's rows get the font from
        // FeedbackTypeAdapter as they are created.
        FontApplier.apply(getWindow().getDecorView(), Font.REGULAR.getTypeface());

        bookSuggestLayout = findViewById(R.id.book_suggest_layout);

        issueTypeSpinner = findViewById(R.id.spIssueType);
        typeText = findViewById(R.id.txtType);
        sendButton = findViewById(R.id.send_sms_btn);
        messageEdit = findViewById(R.id.text_message_edt);
        bookTitleEdit = findViewById(R.id.txtBookTitle);
        bookAuthorEdit = findViewById(R.id.txtBookAuthor);
        bookPublisherEdit = findViewById(R.id.txtBookPublisher);

        // Display order of the types in the spinner. It differs from the enum's declaration order,
        // and ERROR is not offered.
        FeedbackType[] enums = new FeedbackType[]{
                FeedbackType.APPLICATION_BUG,
                FeedbackType.CONTENT_BUG,
                FeedbackType.SUGGESTION,
                FeedbackType.SUGGEST_BOOK,
                FeedbackType.CRITICISM,
                FeedbackType.UNKNOWN
        };
        // Final because the send listener reads the selected FeedbackType from it by spinner
        // position.
        final FeedbackTypeAdapter adapter = new FeedbackTypeAdapter(this, android.R.layout.simple_spinner_item, enums);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        issueTypeSpinner.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString();
                String title = bookTitleEdit.getText().toString();
                String author = bookAuthorEdit.getText().toString();
                String publisher = bookPublisherEdit.getText().toString();

                // Book suggestions need a non-blank title and ignore the message box, while every
                // other type needs a non-blank message. A failed check shows a dialog and returns
                // before anything is built or sent.
                if (issueTypeSpinner.getSelectedItemPosition() == DIALOG_ITEM_POSITION_PURCHASE) {
                    if (title.trim().equals("")) {
                        DialogHelper.showMessage(FeedbackActivity.this, R.string.feedback_should_enter_book_title, android.R.string.ok, null).show();
                        return;
                    }
                } else {
                    if (message.trim().equals("")) {
                        DialogHelper.showMessage(FeedbackActivity.this, R.string.feedback_shoud_enter_text, android.R.string.ok, null).show();
                        return;
                    }
                }

                int sdkVersion = Build.VERSION.SDK_INT;
                String deviceModel = Build.MANUFACTURER + " - " + Build.MODEL;
                // The user id is the logged-in user's id, or an empty string when nobody is logged
                // in. Here anonymous is false and the sender is USER.
                FeedbackMessage feedbackMessage = new FeedbackMessage("BR", message, ReaderApp.getVersionCode(), ReaderApp.getVersionName(), Integer.toString(sdkVersion), deviceModel, false, AuthService.getInstance().isLoggedIn() ? AuthService.getInstance().getUser().getId() : "", adapter.getItem(issueTypeSpinner.getSelectedItemPosition()), FeedbackSender.USER);

                if (issueTypeSpinner.getSelectedItemPosition() == DIALOG_ITEM_POSITION_PURCHASE) {
                    // For a book suggestion the message is replaced by the BookInfo JSON, so any
                    // text in the hidden message box is dropped. For example, title X with empty
                    // author and publisher gives {"title":"X","author":"","publisher":""}.
                    feedbackMessage.setMessage(new BookInfo(title, author, publisher).toJson());
                }

                // Without a connection only a dismissable retry dialog is shown. The task is not
                // started and the form keeps its contents.
                if (NetworkUtils.isConnected(FeedbackActivity.this))
                    new SendFeedbackTask().execute(feedbackMessage);
                else
                    DialogHelper.showMessageDialog(FeedbackActivity.this, getResources().getString(R.string.internet_connection_failed_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    ).show();
            }
        });

        issueTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the visible fields in step with the checks in the send listener: position
                // 3 shows the book fields and hides the message box, and any other position does
                // the reverse.
                if (position == DIALOG_ITEM_POSITION_PURCHASE) {
                    bookSuggestLayout.setVisibility(View.VISIBLE);
                    messageEdit.setVisibility(View.GONE);
                } else {
                    bookSuggestLayout.setVisibility(View.GONE);
                    messageEdit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String bookTitle = getIntent().getStringExtra("feedback_book_title");
        if (StringChecks.isNotEmpty(bookTitle)) {
            bookTitleEdit.setText(bookTitle);
            // Disabling the spinner stops the user from changing the type away from book
            // suggestion.
            issueTypeSpinner.setSelection(DIALOG_ITEM_POSITION_PURCHASE);
            issueTypeSpinner.setEnabled(false);
        }
    }

    /**
     * Data holder for one report, passed to FeedbackClient.sendFeedback. Only the message has a
     * setter after construction.
     */
    public static class FeedbackMessage {
        String country;
        String message;
        int versionCode;
        String versionName;
        String osVersion;
        String deviceModel;
        boolean anonymous;
        String userId;
        FeedbackType type;
        FeedbackSender sender;

        public FeedbackMessage(String country, String message, int versionCode, String versionName, String osVersion, String deviceModel, boolean anonymous, String userId, FeedbackType type, FeedbackSender sender) {
            this.country = country;
            this.message = message;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.osVersion = osVersion;
            this.deviceModel = deviceModel;
            this.anonymous = anonymous;
            this.userId = userId;
            this.type = type;
            this.sender = sender;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public FeedbackType getType() {
            return type;
        }

        public FeedbackSender getSender() {
            return sender;
        }
    }

    /**
     * Feedback categories. toString supplies the label that the ArrayAdapter shows for each
     * spinner row.
     */
    public enum FeedbackType {
        UNKNOWN,
        ERROR,
        CONTENT_BUG,
        APPLICATION_BUG,
        SUGGESTION,
        SUGGEST_BOOK,
        CRITICISM;

        @Override
        public String toString() {
            String result;
            switch (this) {
                case CONTENT_BUG:
                    result = ReaderApp.getAppContext().getResources().getString(R.string.feedback_content);
                    break;
                case APPLICATION_BUG:
                    result = ReaderApp.getAppContext().getResources().getString(R.string.feedback_soft);
                    break;
                case SUGGESTION:
                    result = ReaderApp.getAppContext().getResources().getString(R.string.feedback_suggest);
                    break;
                case SUGGEST_BOOK:
                    result = ReaderApp.getAppContext().getResources().getString(R.string.feedback_suggest_book);
                    break;
                case CRITICISM:
                    result = ReaderApp.getAppContext().getResources().getString(R.string.feedback_criticism);
                    break;
                default:
                    result = ReaderApp.getAppContext().getResources().getString(R.string.feedback_other);
                    break;

            }
            return result;
        }
    }

    public enum FeedbackSender {
        UNKNOWN,
        APPLICATION,
        USER
    }

    /**
     * Runs the network call off the UI thread. onPreExecute shows a progress dialog,
     * doInBackground sends the message, and onPostExecute dismisses the dialog and reports the
     * result. The constructor is private, but the enclosing activity can still create the task.
     */
    class SendFeedbackTask extends AsyncTask<FeedbackMessage, Void, ApiResult<Boolean>> {
        private ProgressDialog progressDialog;

        private SendFeedbackTask() {
        }

        @Override
        protected ApiResult<Boolean> doInBackground(FeedbackMessage... params) {
            // Only params[0] is sent, and the send listener passes exactly one message to execute.
            return sendFeedback(params);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogFactory.create(FeedbackActivity.this, null, getString(R.string.message_sending));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ApiResult<Boolean> result) {
            handleResult(result);
        }

        protected void handleResult(ApiResult<Boolean> result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Success needs data that is non-null and true. In that case a confirmation dialog is
            // shown and the activity finishes.
            if (result.getData() != null && result.getData().booleanValue()) {
                DialogHelper.showMessage(FeedbackActivity.this, R.string.feedback_send_ok, android.R.string.ok, null).show();
                finish();
            } else if (result.getStatusCode() == -500) {
                DialogHelper.showMessageDialog(FeedbackActivity.this, getResources().getString(R.string.internet_connection_failed_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
            } else {
                DialogHelper.showMessage(FeedbackActivity.this, R.string.feedback_send_failed, android.R.string.ok, null).show();
            }
        }

        /**
         * Kept apart from doInBackground and protected, so a subclass can override just the client
         * call.
         */
        protected ApiResult<Boolean> sendFeedback(FeedbackMessage... params) {
            return FeedbackClient.getInstance().sendFeedback(params[0]);
        }

    }

    class FeedbackTypeAdapter extends ArrayAdapter<FeedbackType> {

        public FeedbackTypeAdapter(Context context, int resource, FeedbackType[] objects) {
            super(context, resource, objects);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the enum ordinal, not from the position. For example,
            // SUGGEST_BOOK sits at position 3 but has id 5.
            return getItem(position).ordinal();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The superclass builds or recycles the row. The regular typeface is applied each time
            // a row is returned, so recycled rows keep the font too.
            View view = super.getDropDownView(position, convertView, parent);
            FontApplier.apply(view, Font.REGULAR.getTypeface());
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            FontApplier.apply(view, Font.REGULAR.getTypeface());
            return view;
        }

    }

    /**
     * Holds the book suggestion fields and turns them into a JSON object string that is sent as
     * the message.
     */
    static class BookInfo {
        private String title;
        private String author;
        private String publisher;

        public BookInfo(String title, String author, String publisher) {
            this.title = title;
            this.author = author;
            this.publisher = publisher;
        }

        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", getTitle());
                jsonObject.put("author", getAuthor());
                jsonObject.put("publisher", getPublisher());
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getPublisher() {
            return publisher;
        }
    }

}
