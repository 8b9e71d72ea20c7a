/*
 * Handles the report confirmation. The dialog closes, the holder's comment is sent to the store on
 * a background thread, and a short toast then shows the outcome on the main thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.Comment;

/**
 * "Yes" on the report question: the comment is reported to the store and the outcome shown.
 */
public final class ReportConfirmListener implements DialogInterface.OnClickListener {
    public final CommentViewHolder holder;

    public ReportConfirmListener(CommentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The comment is captured once here, so the background task reports this comment even if
        // holder.comment changes later.
        final Comment comment = holder.comment;
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return StoreService.getInstance().reportComment(comment);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                // On an error the store's message is chosen, and on success the registered notice.
                // If the chosen message is empty, the connection-failure text is shown instead.
                String message = result.hasError() ? result.getErrorMessage() : holder.context.getString(R.string.report_registered);
                if (StringChecks.isEmpty(message))
                    message = holder.context.getString(R.string.connection_fail);
                ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, holder.context, message).show();
            }
        }.execute();
    }
}
