/*
 * Handles the register task's result for a new comment. It keeps the action string and Comment
 * captured when the task started, so a true result reports exactly those to the dialog's listener
 * after a toast; a null or false result shows a failure toast and the listener is never told.
 */
package org.valrito.noorreader.store.ui;

import android.widget.Toast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.model.Comment;

import unnamed.ResultCallback;
import unnamed.ToastHelper;

public final class RegisterCommentCallback implements ResultCallback<Boolean> {
    public final CommentDialog dialog;
    public final String action;
    public final Comment comment;

    @Override
    public final void onResult(Boolean result) {
        // Checking for null first keeps a missing result from unboxing into an exception.
        if (result != null && result) {
            ToastHelper.getInstance().makeToastFromResource(R.string.comment_registered, Toast.LENGTH_SHORT, this.dialog.context).show();
            CommentDialog.CommentListener listener = this.dialog.listener;
            listener.onCommentChanged(this.action, this.comment);
        } else {
            ToastHelper.getInstance().makeToastFromResource(R.string.comment_registration_failed, Toast.LENGTH_SHORT, this.dialog.context).show();
        }

    }

    public RegisterCommentCallback(CommentDialog dialog, String action, Comment comment) {
        super();
        this.dialog = dialog;
        this.action = action;
        this.comment = comment;
    }
}
