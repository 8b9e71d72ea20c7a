package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask whose result goes to a callback on the main thread, optionally behind a progress
 * dialog that closes when the task ends or is cancelled.
 */
public abstract class BackgroundTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    public ResultCallback<Result> callback;

    public ProgressDialog progressDialog;

    /**
     * Shows a progress dialog with the message, then runs the task.
     */
    @SafeVarargs
    public final void executeWithProgress(Context context, int messageResId, Params... params) {
        progressDialog = DialogHelper.showProgressDialog(context, null, context.getString(messageResId));
        execute(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissProgress();
        if (callback != null)
            callback.onResult(result);
    }

    @Override
    protected void onCancelled() {
        dismissProgress();
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            // the dialog's window is already gone
        }
        progressDialog = null;
    }
}
