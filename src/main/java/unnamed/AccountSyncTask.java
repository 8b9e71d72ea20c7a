package unnamed;

import android.content.Context;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.Subscription;

/**
 * Leaves the current account: its reading log is sent while it is still current, then its
 * subscription record is dropped and the account list reloaded (which lets go of an account the
 * system no longer has). callback hears the outcome; an account switch goes on only on success.
 */
public final class AccountSyncTask extends LibrarySyncTask {
    public final Context context;
    public AuthCallback<Void> callback;

    public AccountSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        // Without a callback the account is already gone from the system, so it is left anyway.
        if (synced || callback == null) {
            Subscription subscription = Subscription.getInstance();
            subscription.subscriptionInfo = null;
            subscription.preferences.edit().remove("subscription_info").commit();
            subscription.updateStatus();
        }
        INoorAccount.getInstance().reloadAccounts();
        if (callback != null) {
            if (synced) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(context.getString(R.string.connection_fail));
            }
        }
    }
}
