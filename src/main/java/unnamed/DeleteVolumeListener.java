/*
 * Only the positive button starts the delete, on the shared AsyncTask thread pool, so the file
 * work leaves the UI thread. Any button, negative included, then dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * The delete confirmation's buttons: yes runs the delete request in the background.
 */
public final class DeleteVolumeListener implements DialogInterface.OnClickListener {
    public final DeleteVolumeRequest request;
    public final Context context;

    public DeleteVolumeListener(DeleteVolumeRequest request, Context context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        }
        dialog.dismiss();
    }
}
