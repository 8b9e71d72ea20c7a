package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;

/**
 * The first run's check that the store answers: the device is announced to the store
 * (StoreService.getAccountStatus), and the callback gets true, or the error message when the store
 * did not answer. A message the store sends with its answer is kept for ReaderApp.getServerMessage.
 */
public class CheckServerTask extends AsyncTask<Void, Void, ApiResult> {

    private final Context context;
    private final AuthCallback callback;

    public CheckServerTask(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Ready when the device has a network connection to ask over. */
    public boolean isReady() {
        return NetworkUtils.isConnected(context);
    }

    @Override
    protected ApiResult doInBackground(Void... params) {
        return StoreService.getInstance().getAccountStatus();
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        if (result.hasError()) {
            callback.onFailure(result.getErrorMessage());
        } else {
            ReaderApp.setServerMessage(result.getErrorMessage());
            callback.onSuccess(Boolean.TRUE);
        }
    }
}
