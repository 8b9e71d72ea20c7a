package unnamed;

import android.content.Context;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;

/**
 * Signs the current account out of the app (the account stays on the device): its visitor
 * session ends and no account is current. The callback hears the outcome.
 */
public final class LogoutTask extends BackgroundTask<Void, String> {
    public final Context context;
    public AuthCallback callback;

    public LogoutTask(Context context) {
        this.context = context;
    }

    /**
     * Null on success, else the message to show.
     */
    @Override
    public final String doInBackground(Void... params) {
        INoorAccount account = INoorAccount.getInstance();
        if (account.currentAccount == null)
            return context.getString(R.string.login_required);
        try {
            account.selectAccount("", false);
            return null;
        } catch (Exception e) {
            return context.getString(R.string.connection_fail);
        }
    }

    @Override
    public final void onPostExecute(String error) {
        super.onPostExecute(error);
        if (callback == null)
            return;
        if (error == null)
            callback.onSuccess(null);
        else
            callback.onFailure(error);
    }
}
