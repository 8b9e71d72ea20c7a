/*
 * Handles the edit task's result for a CommentDialog: a true result toasts and reports the
 * dialog's state and comment to its listener, which onClick already notified before sending; a
 * null or false result only shows a failure toast and leaves the listener uncalled.
 */
package org.valrito.noorreader.store.ui;

import android.widget.Toast;
import org.valrito.noorreader.R;

import unnamed.ResultCallback;
import unnamed.ToastHelper;

public final class EditCommentCallback implements ResultCallback<Boolean> {
    public final CommentDialog dialog;

    @Override
    public final void onResult(Boolean result) {
        if (result != null && result) {
            ToastHelper.getInstance().makeToastFromResource(R.string.comment_edited, Toast.LENGTH_SHORT, this.dialog.context).show();
            CommentDialog commentDialog = this.dialog;
            commentDialog.listener.onCommentChanged(commentDialog.state, commentDialog.comment);
        } else {
            ToastHelper.getInstance().makeToastFromResource(R.string.comment_edition_failed, Toast.LENGTH_SHORT, this.dialog.context).show();
        }

    }

    public EditCommentCallback(CommentDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
