/*
 * Binds one store comment into a list row and handles the row's taps. The constructor looks up the
 * views and registers this holder as click listener on five of them, and bind stores the comment
 * in the comment field that onClick reads, so bind must run before any tap. Like and dislike taps
 * disable both buttons and start a LikeCommentTask with a completion listener. The report tap asks
 * for confirmation in an AlertDialog, and the warning tap opens a CommentDialog whose callback,
 * onCommentChanged, rebinds the comment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

import org.valrito.account.INoorAccount;
import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;
import org.valrito.noorreader.store.ui.CommentDialog;
import org.valrito.noorreader.store.ui.view.CommentHeaderLayout;

/**
 * Implementing both interfaces lets the holder be the click target for its own views and the
 * listener of the CommentDialog it opens.
 */
public final class CommentViewHolder extends BaseViewHolder<Comment> implements
        View.OnClickListener, CommentDialog.CommentListener {

    public TextView userNameView;
    public TextView createDateView;
    public TextView textView;
    public RatingBar rateBar;
    public TextView addLikeView;
    public TextView removeLikeView;
    public TextView reportView;

    /**
     * Taken from the item view and used for toasts, dialogs and color lookups.
     */
    public Context context;
    /**
     * Reused by showRegisteredToast across calls; null until that method first builds one.
     */
    public Toast toast;

    public ImageButton warningButton;

    /**
     * Set by bind and read by onClick, which acts on whatever comment was bound last.
     */
    public Comment comment;

    public CommentViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        userNameView = itemView.findViewById(R.id.comment_item_user_name);
        createDateView = itemView.findViewById(R.id.comment_item_create_date);
        textView = itemView.findViewById(R.id.comment_item_text);
        rateBar = itemView.findViewById(R.id.comment_item_rate);
        addLikeView = itemView.findViewById(R.id.comment_item_add_like);
        removeLikeView = itemView.findViewById(R.id.comment_item_remove_like);
        reportView = itemView.findViewById(R.id.comment_item_report_tv);
        RelativeLayout detailLayout = itemView.findViewById(R.id.comment_item_detail_layout);
        warningButton = itemView.findViewById(R.id.comment_item_warning);
        // When LayoutUtils.checkRtlLayout() is true, the name, message and report texts are
        // aligned to the end.
        if (LayoutUtils.checkRtlLayout()) {
            userNameView.setGravity(Gravity.END);
            textView.setGravity(Gravity.END);
            reportView.setGravity(Gravity.END);
        }
        // All five listeners point at this holder; onClick tells them apart by view id, and the
        // detail layout's id reaches the default branch.
        detailLayout.setOnClickListener(this);
        reportView.setOnClickListener(this);
        addLikeView.setOnClickListener(this);
        removeLikeView.setOnClickListener(this);
        warningButton.setOnClickListener(this);
    }

    /**
     * Locks on the holder, the same monitor as onClick's like block and setLikeButtonsEnabled, so
     * callers share a single toast. An existing toast only has its text replaced; any exception
     * from the probe, not just a missing toast, leads to a new toast from ToastHelper.
     */
    public static void showRegisteredToast(CommentViewHolder holder) {
        synchronized (holder) {
            try {
                // Throws while no toast has been created yet
                holder.toast.getView().isShown();
                holder.toast.setText(R.string.like_registered);
            } catch (Exception e) {
                holder.toast = ToastHelper.getInstance().makeToastFromResource(R.string.like_registered, Toast.LENGTH_SHORT, holder.context);
            }
            // Reached on both paths, so the message is shown whether the toast was reused or
            // rebuilt.
            holder.toast.show();
        }
    }

    @Override
    public void
    onCommentChanged(final String newComment, final Comment comment) {
        // Only the exact text "rejected" changes anything, and newComment must not be null.
        // Setting COMMENT_NOT_PUBLISHED and rebinding hides the warning button, because bind shows
        // it only for COMMENT_REJECTED. The comment parameter is updated, not necessarily the
        // bound field.
        if (newComment.equals("rejected")) {
            comment.setStatus(Comment.CommentState.COMMENT_NOT_PUBLISHED);
            bind(comment);
        }
    }

    @Override
    public void onClick(View view) {

        Comment target;
        // Every tap does nothing unless ensureLoggedIn returns true for this context.
        if (INoorAccount.getInstance().ensureLoggedIn(context)) {
            switch (view.getId()) {

                case R.id.comment_item_add_like:
                    // Own comments cannot be rated; the tap falls through to break with no
                    // request.
                    if (!comment.isOwnComment()) {
                        target = comment;
                        // Both buttons are disabled before the task starts so a second tap cannot
                        // send another rating. Action 1 matches case 1 in bind, which colors the
                        // like button green.
                        synchronized (CommentViewHolder.this) {
                            setLikeButtonsEnabled(false);
                            final LikeCommentTask likeCommentTask =
                                    new LikeCommentTask(target, 1);
                            likeCommentTask.callback = new LikeCompletedListener
                                    (CommentViewHolder.this, target);
                            likeCommentTask.execute();
                        }
                        return;

                    }

                    break;
                case R.id.comment_item_remove_like:
                    // Same flow as the like branch with action 2, which bind's case 2 shows as a
                    // red dislike button.
                    if (!comment.isOwnComment()) {
                        target = comment;
                        synchronized (CommentViewHolder.this) {
                            setLikeButtonsEnabled(false);
                            final LikeCommentTask likeCommentTask =
                                    new LikeCommentTask(target, 2);
                            likeCommentTask.callback = new DislikeCompletedListener
                                    (CommentViewHolder.this, target);
                            likeCommentTask.execute();
                        }
                        return;

                    }

                    break;
                // The dialog gets the comment's book id and this holder as listener, so its result
                // returns through onCommentChanged. The window is null-checked before its
                // animation style is set.
                case R.id.comment_item_warning:
                    String bookId = comment.getBookId();

                    CommentDialog commentDialog = new CommentDialog(context);
                    commentDialog.listener = CommentViewHolder.this;
                    commentDialog.targetId = bookId;
                    if (commentDialog.getWindow() != null)
                        commentDialog.getWindow().getAttributes().windowAnimations = R.style.CommentDialogAnimation;
                    commentDialog.show();
                    return;
                // The positive button hands the holder to ReportConfirmListener; the empty
                // negative handler leaves only the dialog's default dismissal.
                case R.id.comment_item_report_tv:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.report_abuse);
                    builder.setMessage(R.string.report_auestion);
                    builder.setIcon(R.drawable.ic_warning_black_24dp);
                    builder.setPositiveButton(R.string.yes, new ReportConfirmListener(this));
                    builder.setNegativeButton(R.string.no, (dialogInterface, which) -> {

                    });
                    AlertDialog dialog = builder.create();
                    // The show listener receives the dialog itself, which exists only after
                    // create().
                    dialog.setOnShowListener(new ReportDialogShowListener(this, dialog));
                    dialog.show();
                    break;
                default:
                    return;
            }
        }


    }

    /**
     * The full name is used when non-empty; otherwise the user name, which must be non-null, is
     * shown, masked when longer than 10 characters: "abcdefghijkl" (12) becomes "abcd***ijkl".
     */
    @Override
    public void bind(final Comment comment) {
        this.comment = comment;
        if (comment.getUserFullName() != null && !comment.getUserFullName().equals("")) {
            userNameView.setText(comment.getUserFullName());
        } else {
            String userName = comment.getUserName();
            if (userName.length() > 10) {
                userNameView.setText(userName.substring(0, 4) + "***" + userName.substring(userName.length() - 4));
            } else
                userNameView.setText(userName);
        }

        // Splits the insert date at 'T', the date part at '-', the time at ':' and the seconds at
        // '.'. A string missing any of these parts throws ArrayIndexOutOfBoundsException. The
        // month is reduced by one because Calendar months start at zero.
        String[] date = comment.getInsertDate().split("T");
        String[] dateParts = date[0].split("-");
        String[] time = date[1].split(":");
        String[] secondParts = time[2].split("\\.");
        // set() leaves the current millisecond field untouched, and fields are read in the
        // device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]) - 1, Integer.valueOf(dateParts[2]), Integer.valueOf(time[0]), Integer.valueOf(time[1]), Integer.valueOf(secondParts[0]));

        long millis = calendar.getTimeInMillis();

        // The date goes through PersianDateFormatter, then the date_place_holder template, then
        // Persian digit conversion.
        final String persianDate = PersianDateFormatter.format(new Date(millis));
        createDateView.setText(CommentHeaderLayout.toPersianDigits(String.format(context.getString(R.string.date_place_holder),
                persianDate)));
        textView.setText(BidiClassifier.wrap(-1, comment.getMessage()));
        rateBar.setRating(comment.getBookRate());
        // The grey tint is applied only on API 21 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            rateBar.getProgressDrawable().setColorFilter(Color.parseColor("#a0a0a0"), PorterDuff.Mode.SRC_ATOP);
        }
        // 1 highlights like, 2 highlights dislike, 0 greys both; any other value keeps the colors
        // left from the row's previous bind.
        switch (comment.getUserCommentRateId()) {
            case 1:
                addLikeView.setTextColor(ContextCompat.getColor(
                        context, R.color.accept_button_color));
                addLikeView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_add_circle_outline_green_24dp, 0, 0, 0);
                removeLikeView.setTextColor(ContextCompat.getColor(context,
                        R.color.secondary_text_color_light));
                removeLikeView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_remove_circle_outline_black_24dp, 0, 0, 0);
                break;
            case 0:
                addLikeView.setTextColor(ContextCompat.getColor(context,
                        R.color.secondary_text_color_light));
                addLikeView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_add_circle_outline_black_24dp, 0, 0, 0);
                removeLikeView.setTextColor(ContextCompat.getColor(context,
                        R.color.secondary_text_color_light));
                removeLikeView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_remove_circle_outline_black_24dp, 0, 0, 0);
                break;
            case 2:
                removeLikeView.setTextColor(ContextCompat.getColor(context,
                        R.color.decline_button_color));
                removeLikeView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_remove_circle_outline_red_24dp, 0, 0, 0);
                addLikeView.setTextColor(ContextCompat.getColor(context,
                        R.color.secondary_text_color_light));
                addLikeView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.ic_add_circle_outline_black_24dp, 0, 0, 0);
                break;
        }
        // Counts are shown with Persian digits.
        addLikeView.setText(CommentHeaderLayout.toPersianDigits
                (Integer.toString(comment.getLikeCount())));
        removeLikeView.setText(CommentHeaderLayout.toPersianDigits
                (Integer.toString(comment.getDislikeCount())));

        // The warning shows only for the user's own rejected comment; INVISIBLE keeps its space in
        // the layout.
        if (comment.getStatus() == Comment.CommentState.COMMENT_REJECTED && comment.isOwnComment())
            warningButton.setVisibility(View.VISIBLE);
        else {
            warningButton.setVisibility(View.INVISIBLE);
        }
        // Own comments hide the report action and show the name in the primary color.
        if (comment.isOwnComment()) {
            reportView.setVisibility(View.INVISIBLE);
            userNameView.setTextColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            reportView.setVisibility(View.VISIBLE);
            userNameView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_color_light));
        }

    }

    /**
     * Synchronized on the holder, the same monitor as onClick's blocks and showRegisteredToast.
     */
    public synchronized void setLikeButtonsEnabled(final boolean enabled) {
        addLikeView.setEnabled(enabled);
        removeLikeView.setEnabled(enabled);
    }

    /**
     * Sends the rating in the background through StoreService.rateComment and returns the response
     * data; onClick passes 1 for like and 2 for dislike.
     */
    public static final class LikeCommentTask extends
            BackgroundTask {

        public Comment comment;
        public int action;

        public LikeCommentTask(Comment comment, int action) {
            this.comment = comment;
            this.action = action;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return StoreService.getInstance()
                    .rateComment(comment, action).getData();
        }
    }

    /**
     * Deletes the comment in the background through StoreService and returns the response data.
     */
    public static final class DeleteCommentTask extends
            BackgroundTask {

        public Comment comment;

        public DeleteCommentTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        public Object doInBackground(Object[] voids) {
            return StoreService.getInstance().deleteComment(comment).getData();
        }
    }
}
