/*
 * Answers the Android account manager for this app's accounts: adding an account or updating
 * credentials returns an intent to the login activity, and getAuthToken returns the cached token,
 * refreshes it through the account service, or falls back to that same intent. The client id,
 * secret and scope travel in the options bundle from the caller to the refresh request and to the
 * login page, so callers must supply them.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import retrofit2.Response;

import org.valrito.account.AuthenticateActivity;
import org.valrito.account.INoorService;

/**
 * The authenticator of "org.valrito.inoor" accounts. A new account, or a token that can be neither
 * found nor refreshed, sends the user to AuthenticateActivity's login page.
 */
public final class AuthenticatorBinder extends AbstractAccountAuthenticator {
    public final Context context;

    public AuthenticatorBinder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response, authTokenType, options, null);
    }

    /**
     * The cached token if there is one; else one got with the stored refresh token, which is then
     * cached; else the login page.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(context);
        // peekAuthToken reads only the cached token and gives null once it has been invalidated,
        // which is what leads to a refresh.
        String token = accountManager.peekAuthToken(account, authTokenType);
        // Refresh tokens are kept as user data under "refreshToken_" plus the token type, so each
        // type refreshes on its own.
        String refreshToken = accountManager.getUserData(account, "refreshToken_" + authTokenType);
        // A refresh is tried only when no token is cached and a refresh token exists; a thrown
        // error is printed and left to the check below.
        if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken)) {
            try {
                Response<OAuthToken> refreshed = INoorService.getApi().requestToken(options.getString("clientId"),
                        options.getString("clientSecret"), refreshToken, "refresh_token").execute();
                if (refreshed.isSuccessful() && refreshed.body() != null) {
                    token = refreshed.body().getAccessToken();
                    accountManager.setAuthToken(account, authTokenType, token);
                    // The refresh token from the reply replaces the stored one, so the next
                    // refresh uses it.
                    accountManager.setUserData(account, "refreshToken_" + authTokenType, refreshed.body().getRefreshToken());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Still empty means no cache, no refresh token or a failed refresh, so the login page is
        // returned with this account's name.
        if (TextUtils.isEmpty(token)) {
            return loginIntent(response, authTokenType, options, account.name);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    /**
     * Every route to the login page goes through here; options is read without a null check, and
     * accountName is null for a new account.
     */
    public Bundle loginIntent(AccountAuthenticatorResponse response, String authTokenType, Bundle options,
                              String accountName) {
        Intent intent = new Intent(context, AuthenticateActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("clientId", options.getString("clientId"))
                .putExtra("clientSecret", options.getString("clientSecret"))
                .putExtra("scope", options.getString("scope"))
                .putExtra("authType", authTokenType)
                .putExtra("authAccount", accountName);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntent(response, authTokenType, options, account.name);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Only an empty or absent feature list is reported as supported; any requested feature
        // yields false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }
}
