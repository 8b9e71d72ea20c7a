/*
 * Continues a login once tokens are obtained: the profile response is checked, then the store's
 * account check runs off the main thread, and on success the device account is created and filled
 * before the AuthenticateActivity finishes with RESULT_OK. Each of the three failure paths shown
 * reports a message through the AuthenticateCallback instead of finishing.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import net.openid.appauth.TokenResponse;

import org.valrito.account.AuthenticateActivity;
import org.valrito.account.AuthenticateCallback;
import org.valrito.account.INoorService;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's profile: the store gives the user's visitor id, then the account is added
 * (or updated) on the device with its tokens and data, and the login returns it.
 */
public final class FetchUserInfoCallback implements Callback<UserInfo> {
    public final AuthenticateCallback callback;
    public final TokenResponse token;

    public FetchUserInfoCallback(AuthenticateCallback callback, TokenResponse token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
        final UserInfo userInfo = response.body();
        final AuthenticateActivity activity = callback.activity;
        // A response with an error code, no body or a blank user name counts as failure, since the
        // name becomes the account name.
        if (!response.isSuccessful() || userInfo == null || StringChecks.isEmpty(userInfo.getUserName())) {
            callback.onFailure(activity.getString(R.string.user_data_not_received));
            return;
        }
        // checkAccount returns its answer directly, so it runs in doInBackground; onPostExecute is
        // back on the main thread to touch the activity and account manager.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return StoreService.getInstance().checkAccount(userInfo.getUserName());
            }

            @Override
            protected void onPostExecute(ApiResponse visitor) {
                if (visitor.hasError()) {
                    callback.onFailure(StringChecks.isEmpty(visitor.getErrorMessage())
                            ? activity.getString(R.string.message_login_unsuccessful) : visitor.getErrorMessage());
                    return;
                }
                Account account = new Account(userInfo.getUserName(), "org.valrito.inoor");
                AccountManager manager = activity.accountManager;
                // addAccountExplicitly returns false for an account that already exists; that
                // result is ignored, so the token and user data below overwrite the stored ones.
                manager.addAccountExplicitly(account, null, null);
                manager.setAuthToken(account, activity.authType, token.accessToken);
                manager.setUserData(account, "refreshToken_" + activity.authType, token.refreshToken);
                manager.setUserData(account, "userInfo", INoorService.gson.toJson(userInfo));
                // The visitor id is taken from the response data by a cast, so that data must be a
                // String.
                manager.setUserData(account, "visitorId", (String) visitor.getData());
                manager.setUserData(account, "version", "1");
                Intent result = new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                        .putExtra(AccountManager.KEY_AUTHTOKEN, token.accessToken);
                // Hands the extras to the account authenticator, then the same intent to the
                // caller, before finishing.
                activity.setAccountAuthenticatorResult(result.getExtras());
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        }.execute();
    }

    @Override
    public void onFailure(Call<UserInfo> call, Throwable t) {
        callback.onFailure(callback.activity.getString(R.string.message_network_unavailable));
    }
}
