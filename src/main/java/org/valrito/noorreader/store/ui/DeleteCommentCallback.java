/*
 * Handles the delete task's result for a CommentDialog: on a true result it toasts, reports the
 * dialog's current state and comment to its listener and closes the dialog; a null or false result
 * only shows a failure toast and leaves the dialog open.
 */
package org.valrito.noorreader.store.ui;

import android.widget.Toast;
import org.valrito.noorreader.R;

import unnamed.ResultCallback;
import unnamed.ToastHelper;

public final class DeleteCommentCallback implements ResultCallback<Boolean> {
    public final CommentDialog dialog;

    @Override
    public final void onResult(Boolean result) {
        if (result != null && result) {
            ToastHelper.getInstance().makeToastFromResource(R.string.comment_deleted, Toast.LENGTH_SHORT, this.dialog.context).show();
            CommentDialog commentDialog = this.dialog;
            commentDialog.listener.onCommentChanged(commentDialog.state, commentDialog.comment);
            this.dialog.dismiss();
        } else {
            ToastHelper.getInstance().makeToastFromResource(R.string.comment_deletion_failed, Toast.LENGTH_SHORT, this.dialog.context).show();
        }

    }

    public DeleteCommentCallback(CommentDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
