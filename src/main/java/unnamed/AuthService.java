package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.R;

/**
 * The reader's sign-in as the older code asks about it, answered by the account (INoorAccount).
 */
public class AuthService {

    private static AuthService instance;

    public static synchronized AuthService getInstance() {
        if (instance == null)
            instance = new AuthService();
        return instance;
    }

    /** Signed in: the account holds a session, as INoorAccount.ensureLoggedIn takes it. */
    public boolean isLoggedIn() {
        return INoorAccount.getInstance().hasVisitorId();
    }

    /**
     * The signed-in user as the account keeps them (its "userInfo" data); an empty one when the
     * account holds none.
     */
    public UserInfo getUser() {
        INoorAccount account = INoorAccount.getInstance();
        UserInfo user = null;
        if (account.currentAccount != null) {
            try {
                user = INoorService.gson.fromJson(account.accountManager.getUserData(account.currentAccount, "userInfo"), UserInfo.class);
            } catch (Exception e) {
                user = null;
            }
        }
        return user != null ? user : UserInfo.fromResponse(null);
    }

    /** The signed-in user's avatar as the account loaded it; null when there is none yet. */
    public Bitmap getProfileImage() {
        INoorAccount account = INoorAccount.getInstance();
        Account current = account.currentAccount;
        return current != null ? account.avatarCache.get(current) : null;
    }

    /**
     * The older login screen's sign-in with a user name and password (as that screen encodes them)
     * and an account type: the account server's token endpoint is asked with a password grant,
     * then its user info. The callback gets the account as an Intent (name, password, type, token
     * and the user info as "user_data"), or the message of a failed login.
     */
    public static class LoginTask extends AsyncTask<String, Void, Intent> {

        private final Context context;
        private final AuthCallback<Intent> callback;

        public LoginTask(Context context, AuthCallback<Intent> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Intent doInBackground(String... params) {
            INoorAccount account = INoorAccount.getInstance();
            try {
                OAuthToken token = INoorService.getApi().requestPasswordToken(account.clientId, account.clientSecret,
                        params[0], params[1], account.scope, "password").execute().body();
                if (token == null || token.getAccessToken() == null)
                    return null;
                String accessToken = token.getAccessToken();
                UserInfo userInfo = INoorService.getApi().getUserInfo(accessToken).execute().body();
                if (userInfo == null || StringChecks.isEmpty(userInfo.getUserName()))
                    return null;
                return new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, userInfo.getUserName())
                        .putExtra(AccountManager.KEY_PASSWORD, params[1])
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, params.length > 2 && params[2] != null ? params[2] : "org.valrito.inoor")
                        .putExtra(AccountManager.KEY_AUTHTOKEN, accessToken)
                        .putExtra("user_data", INoorService.gson.toJson(userInfo));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent result) {
            if (result != null)
                callback.onSuccess(result);
            else
                callback.onFailure(context.getString(R.string.message_login_unsuccessful));
        }
    }
}
