/*
 * Dialog for writing, editing or deleting the user's comment on one book. onCreate hides the form,
 * loads the existing comment for targetId in the background, and from the result picks a state
 * string ("new_comment", "edit_comment" or "rejected") that sets the title, buttons and prefilled
 * text. The accept button copies text and rating into a Comment and hands it to submitComment,
 * which starts the matching register or edit task; the delete button starts a delete task. The
 * result callbacks show a toast and, on success, report to the CommentListener, which must be set
 * before accepting or deleting because it is dereferenced without a null check.
 */
package org.valrito.noorreader.store.ui;

import android.view.Window;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import androidx.core.content.ContextCompat;

import unnamed.ApiListResult;
import unnamed.BackgroundTask;
import unnamed.CommentTextWatcher;
import unnamed.RatingChangeListener;
import unnamed.ResultCallback;
import unnamed.StringChecks;

public final class CommentDialog extends Dialog implements View.OnClickListener {
    public View rootView;
    public Context context;
    public TextView titleView;
    public EditText textInput;
    public TextView lengthView;
    public RatingBar ratingBar;
    public Comment comment;
    public Button acceptButton;
    public TextView rejectedView;
    public CommentListener listener;
    /**
     * Starts as "new_comment" but is overwritten from the loaded comment in onCreate; onClick and
     * the callbacks read it.
     */
    public String state = "new_comment";
    /**
     * Book id used both to load the existing comment and as the book id of a new comment; it must
     * be set before onCreate runs, since the load starts there.
     */
    public String targetId;
    public Button deleteButton;
    /**
     * Both flags start false, so the first updateAcceptButton call in onCreate leaves accept
     * disabled.
     */
    public boolean textValid = false;
    public boolean ratingSet = false;
    public ProgressBar progressBar;

    public CommentDialog(Context context) {
        super(context, R.style.Theme_ebo_Dialog);
        this.context = context;
    }

    /**
     * Accept is enabled and clickable when either valid text or a rating is present, and its text
     * colour switches between the accept colour and grey to match.
     */
    public final void updateAcceptButton() {
        boolean enabled = this.textValid || this.ratingSet;
        this.acceptButton.setEnabled(enabled);
        this.acceptButton.setClickable(enabled);
        TextView button = this.acceptButton;
        Context buttonContext = this.context;
        int colorRes;
        if (enabled) {
            colorRes = R.color.accept_button_color;
        } else {
            colorRes = R.color.grey_400;
        }

        button.setTextColor(ContextCompat.getColor(buttonContext, colorRes));
    }

    public final void submitComment(String state, Comment comment) {
        // Cleans the message before sending: runs of two or more newlines collapse to one and
        // outer whitespace is trimmed, so "a\n\n\nb\n" becomes "a\nb".
        if (!StringChecks.isEmpty(comment.getMessage())) {
            comment.setMessage(comment.getMessage().replaceAll("\n\n+", "\n").trim());
        }

        // Both "rejected" and "edit_comment" resend the comment through the edit task; only
        // "new_comment" registers a new one, and its callback keeps the state and comment so it
        // can report them once the server answers. An unknown state sends nothing.
        switch(state) {
            case "rejected":
                EditCommentTask updateTask = new EditCommentTask(this.comment);
                updateTask.callback = new EditCommentCallback(this);
                updateTask.execute(new Void[0]);
                break;
            case "new_comment":
                RegisterCommentTask task = new RegisterCommentTask(comment);
                task.callback = new RegisterCommentCallback(this, state, comment);
                task.execute(new Void[0]);
                break;
            case "edit_comment":
                EditCommentTask editTask = new EditCommentTask(this.comment);
                editTask.callback = new EditCommentCallback(this);
                editTask.execute(new Void[0]);
                break;
            default:
                break;
        }

    }

    @Override
    public final void onClick(View v) {
        Comment comment;
        switch(v.getId()) {
            case R.id.comment_dialog_accept:
                int mode;
                // Maps the state string to a mode number; an unrecognized state gives -1, which
                // submits nothing but still dismisses the dialog.
                switch(this.state) {
                    case "rejected":
                        mode = 0;
                        break;
                    case "new_comment":
                        mode = 1;
                        break;
                    case "edit_comment":
                        mode = 2;
                        break;
                    default:
                        mode = -1;
                        break;
                }

                switch(mode) {
                    case 0:
                        // For rejected and edited comments the listener hears of the change right
                        // away, before the server replies, and EditCommentCallback notifies it
                        // again on success.
                        comment = this.comment;
                        comment.setMessage(this.textInput.getText().toString());
                        comment.setBookRate(this.ratingBar.getRating());
                        this.submitComment("rejected", comment);
                        this.listener.onCommentChanged("rejected", comment);
                        break;
                    case 1:
                        // A new comment is built fresh and tagged with targetId; the listener is
                        // told only from RegisterCommentCallback after the server accepts it.
                        this.comment = new Comment();
                        comment = this.comment;
                        comment.setMessage(this.textInput.getText().toString());
                        comment.setBookRate(this.ratingBar.getRating());
                        comment.setBookId(String.valueOf(this.targetId));
                        this.submitComment("new_comment", comment);
                        break;
                    case 2:
                        comment = this.comment;
                        comment.setMessage(this.textInput.getText().toString());
                        comment.setBookRate(this.ratingBar.getRating());
                        this.submitComment("edit_comment", comment);
                        this.listener.onCommentChanged("edit_comment", comment);
                        break;
                    default:
                        break;
                }

                // The dialog closes as soon as the task starts, so toasts and listener calls from
                // the callbacks arrive after dismissal, using the dialog's stored context.
                this.dismiss();
                break;
            case R.id.comment_dialog_close:
                this.dismiss();
                break;
            case R.id.comment_dialog_delete:
                // Delete does not dismiss here; DeleteCommentCallback closes the dialog only on
                // success, so a failed delete leaves it open. onCreate hides this button in the
                // new and edit states, so it is reachable only for a rejected comment.
                DeleteCommentTask task = new DeleteCommentTask(this.comment);
                task.callback = new DeleteCommentCallback(this);
                task.execute(new Void[0]);
                break;
            default:
                break;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutInflater.from(this.getContext()).inflate(R.layout.comment_dialog, null));
        this.rootView = this.findViewById(R.id.comment_dialog_root);
        // The form stays invisible, with the progress bar showing, until the comment load finishes
        // and the callback fills it in.
        this.rootView.setVisibility(View.INVISIBLE);
        this.titleView = this.findViewById(R.id.comment_dialog_title);
        this.textInput = this.findViewById(R.id.comment_dialog_text);
        this.lengthView = this.findViewById(R.id.comment_dialog_text_length);
        this.ratingBar = this.findViewById(R.id.comment_dialog_ratingbar);
        this.rejectedView = this.findViewById(R.id.comment_dialog_text_rejected);
        this.acceptButton = this.findViewById(R.id.comment_dialog_accept);
        this.updateAcceptButton();
        this.acceptButton.setOnClickListener(this);
        Button closeButton = this.findViewById(R.id.comment_dialog_close);
        closeButton.setOnClickListener(this);
        this.deleteButton = this.findViewById(R.id.comment_dialog_delete);
        this.deleteButton.setOnClickListener(this);
        this.progressBar = this.findViewById(R.id.comment_dialog_progress_bar);
        this.progressBar.setVisibility(View.VISIBLE);
        LoadCommentTask loadCommentTask = new LoadCommentTask(this, this.targetId);
        loadCommentTask.callback = new ResultCallback<Comment>() {
            @Override
            public final void onResult(Comment result) {
                CommentDialog.this.comment = result;
                // No existing comment means a new one; a published or not-yet-published comment is
                // edited; any other status is treated as rejected, which also shows the operator's
                // message.
                if (CommentDialog.this.comment == null) {
                    CommentDialog.this.state = "new_comment";
                } else if (CommentDialog.this.comment.getStatus() == Comment.CommentState.COMMENT_NOT_PUBLISHED || CommentDialog.this.comment.getStatus() == Comment.CommentState.COMMENT_PUBLISHED) {
                    CommentDialog.this.state = "edit_comment";
                } else {
                    CommentDialog.this.state = "rejected";
                }

                switch (CommentDialog.this.state) {
                    case "rejected":
                        CommentDialog.this.rejectedView.setVisibility(View.VISIBLE);
                        CommentDialog.this.titleView.setText(CommentDialog.this.context.getString(R.string.comment_edit_title));
                        CommentDialog.this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning_white_24dp, 0);
                        CommentDialog.this.acceptButton.setText(CommentDialog.this.context.getString(R.string.comment_edit));
                        if (CommentDialog.this.comment.getMessage().length() > 0) {
                            CommentDialog.this.textInput.setText(CommentDialog.this.comment.getMessage());
                        }
                        CommentDialog.this.rejectedView.setText(CommentDialog.this.comment.getOperatorMessage());
                        CommentDialog.this.ratingBar.setRating(CommentDialog.this.comment.getBookRate());
                        break;
                    case "new_comment":
                        // The delete button is hidden for new and edited comments.
                        CommentDialog.this.deleteButton.setVisibility(View.INVISIBLE);
                        CommentDialog.this.rejectedView.setVisibility(View.GONE);
                        CommentDialog.this.titleView.setText(CommentDialog.this.context.getString(R.string.comment_register_title));
                        CommentDialog.this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comment_black_24dp, 0);
                        CommentDialog.this.acceptButton.setText(CommentDialog.this.context.getString(R.string.comment_register));
                        CommentDialog.this.textInput.setHint(CommentDialog.this.context.getString(R.string.your_comment));
                        CommentDialog.this.ratingBar.setRating(0.0F);
                        break;
                    case "edit_comment":
                        CommentDialog.this.deleteButton.setVisibility(View.INVISIBLE);
                        CommentDialog.this.rejectedView.setVisibility(View.GONE);
                        CommentDialog.this.titleView.setText(CommentDialog.this.context.getString(R.string.comment_edit_title));
                        CommentDialog.this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comment_black_24dp, 0);
                        CommentDialog.this.acceptButton.setText(CommentDialog.this.context.getString(R.string.comment_edit));
                        if (CommentDialog.this.comment.getMessage().length() > 0) {
                            CommentDialog.this.textInput.setText(CommentDialog.this.comment.getMessage());
                        } else {
                            CommentDialog.this.textInput.setHint(CommentDialog.this.context.getString(R.string.your_comment));
                        }

                        CommentDialog.this.ratingBar.setRating(CommentDialog.this.comment.getBookRate());
                        break;
                    default:
                        break;
                }

                CommentDialog.this.rootView.setVisibility(View.VISIBLE);
                CommentDialog.this.progressBar.setVisibility(View.GONE);
                // The cursor goes to the end of any prefilled text, and the counter shows the
                // current length against the 250 limit, e.g. a 40-character message fills the
                // placeholder with 40 and 250.
                CommentDialog.this.textInput.setSelection(CommentDialog.this.textInput.getText().length());
                CommentDialog.this.lengthView.setText(String.format(CommentDialog.this.context.getResources().getString(R.string.comment_length_place_holder), CommentDialog.this.textInput.getText().length(), 250));
                // The length filter and both listeners are attached only after the prefill, so the
                // setText calls above neither trigger the text watcher nor pass through the
                // filter; a stored message over 250 characters is shown in full.
                CommentDialog.this.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
                CommentDialog.this.textInput.addTextChangedListener(new CommentTextWatcher(CommentDialog.this));
                CommentDialog.this.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(CommentDialog.this));
            }
        };
        loadCommentTask.execute(new Void[0]);
    }

    /**
     * Each task sends one comment through the StoreService singleton and returns the response data
     * cast to Boolean; the callbacks treat a null or false result as failure.
     */
    public static final class DeleteCommentTask extends BackgroundTask<Void, Boolean> {
        public Comment comment;

        public DeleteCommentTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            return (Boolean)StoreService.getInstance().deleteComment(this.comment).getData();
        }
    }

    /**
     * Used for both edited and rejected comments, since submitComment sends either through this
     * task.
     */
    public static final class EditCommentTask extends BackgroundTask<Void, Boolean> {
        public Comment comment;

        public EditCommentTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            return (Boolean)StoreService.getInstance().updateComment(this.comment).getData();
        }
    }

    public static final class RegisterCommentTask extends BackgroundTask<Void, Boolean> {
        public Comment comment;

        public RegisterCommentTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            return (Boolean)StoreService.getInstance().submitComment(this.comment).getData();
        }
    }

    public static final class LoadCommentTask extends BackgroundTask<Void, Comment> {
        public String targetId;

        public LoadCommentTask(CommentDialog dialog, String targetId) {
            new WeakReference<>(dialog);
            this.targetId = targetId;
        }

        @Override
        public final Comment doInBackground(Void... params) {
            ApiListResult result = StoreService.getInstance().getComments(this.targetId);
            // Only a count of exactly one yields a comment; zero results, or more than one, return
            // null and the dialog opens as a new comment.
            return result.getCount() == 1 ? (Comment)result.data.get(0) : null;
        }
    }

    /**
     * Receives the state string and the Comment after a successful register, edit or delete, plus
     * the immediate call onClick makes for edits; a delete reports the state the dialog was in.
     */
    public interface CommentListener {
        void onCommentChanged(String state, Comment comment);
    }
}
