/*
 * Signs a user in and records the outcome as an Android account. onCreate builds the form and
 * routes the login button, the keyboard Go action, sign-up and forgotten-password taps. A login
 * runs attemptLogin, which hands the ciphered credentials and a callback to an
 * AuthService.LoginTask. On success the callback passes the task's result Intent to finishLogin,
 * which writes the account data through AccountManager according to the launching intent. It then
 * returns that Intent as both the authenticator result and the activity result.
 */
package org.valrito.noorreader.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.DialogHelper;
import unnamed.AuthCallback;
import unnamed.AuthService;
import unnamed.AvatarDecoder;
import unnamed.ToastHelper;
import unnamed.NetworkUtils;
import unnamed.ServerLinks;
import unnamed.CipherStore;

/**
 * Keeps the form views, the auth token type and the system services between onCreate and the login
 * callbacks. Extending AccountAuthenticatorActivity lets finish() deliver the stored authenticator
 * result to the AccountManager request that launched it.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    TextView signUpButton;
    TextView forgetPasswordButton;
    private String authType;
    private AccountManager accountManager;
    private InputMethodManager inputMethodManager;
    private InputMethodManager secondInputMethodManager;

    /**
     * Called when the activity is first created. This is where you should do all
     * of your normal static set up: create views, bind data to lists, and so on.
     * This method is passed a Bundle object containing the activity's previous
     * state, if that state was captured. Otherwise it's null. <P>
     * <P>
     * Always followed by onStart().
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout resolves its strings
        // with it.
        ReaderApp.applyLocale(this);
        setContentView(R.layout.login_layout);
        accountManager = AccountManager.get(getBaseContext());
        usernameField = findViewById(R.id.txtUsername);
        passwordField = findViewById(R.id.txtPassword);
        loginButton = findViewById(R.id.btnLogin);
        forgetPasswordButton = findViewById(R.id.btnForget);
        signUpButton = findViewById(R.id.btnSignUp);
        // When the launching intent names an account, the username field is prefilled with that
        // name.
        String accountName = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        authType = getIntent().getStringExtra("auth_type");
        // A missing "auth_type" extra falls back to a fixed type, so authType is never null when
        // finishLogin stores the token under it.
        if (authType == null)
            authType = "org.valrito.noorreader";

        if (accountName != null) {
            usernameField.setText(accountName);
        }
        usernameField.setTypeface(Font.REGULAR.getTypeface());
        passwordField.setTypeface(Font.REGULAR.getTypeface());
        loginButton.setTypeface(Font.REGULAR.getTypeface());
        forgetPasswordButton.setTypeface(Font.REGULAR.getTypeface());
        signUpButton.setTypeface(Font.REGULAR.getTypeface());
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        secondInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        hideKeyboard();
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action starts a login; other actions return false, leaving the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    /**
     * Asks both input method managers to hide the soft keyboard for the username field's window;
     * any exception is printed and otherwise ignored so setup continues.
     */
    private void hideKeyboard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
            secondInputMethodManager.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // Login starts only when NetworkUtils reports a connection; otherwise a long toast
                // asks the user to retry and nothing is sent.
                if (NetworkUtils.isConnected(this)) {
                    attemptLogin();
                } else {
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, LoginActivity.this, this.getString(R.string.internet_connection_failed_retry)).show();
                }
                break;
            case R.id.btnSignUp:
                showSignUpDialog();
                break;
            case R.id.btnForget:
                openForgotPasswordPage();
                break;
        }
    }

    private void attemptLogin() {
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The task's result is expected to be an Intent carrying the account extras; any
                // other type makes this cast throw.
                onLoginSuccess((Intent) obj);
            }

            public void onLoginSuccess(Intent intent) {
                ToastHelper.getInstance().makeToastFromResource(R.string.login_successful, Toast.LENGTH_LONG, LoginActivity.this).show();
                finishLogin(intent);
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, LoginActivity.this, errorMessage).show();
                passwordField.requestFocus();
            }
        };

        // Both fields go through the app's cipher before they are sent. The account type comes from the
        // launching intent and may be null.
        String username = CipherStore.getInstance().encryptString(usernameField.getText().toString());
        String password = CipherStore.getInstance().encryptString(passwordField.getText().toString());
        String type = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        new AuthService.LoginTask(this, callback).execute(username, password, type);
    }

    private void showSignUpDialog() {
        // Asks for confirmation before leaving the app: the positive button opens the sign-up URL
        // from ServerLinks in whatever app handles ACTION_VIEW, and the negative one only
        // dismisses the dialog.
        DialogHelper.showConfirmDialog(this, null, getString(R.string.confirm_sign_up_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ServerLinks.getSignUpUrl()));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void openForgotPasswordPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ServerLinks.getForgotPasswordUrl()));
        startActivity(intent);
    }

    private void finishLogin(Intent intent) {
        // Every account field comes from the extras of the Intent the login task produced, not
        // from the form; a missing extra reads as null.
        String accName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accPass = intent.getStringExtra(AccountManager.KEY_PASSWORD);
        String accType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        String userData = intent.getStringExtra("user_data");
        String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);

        String userAvatar = null;
        try {
            // A failure while turning the avatar bytes into a string is printed and leaves
            // userAvatar null, which is then stored as the avatar value.
            userAvatar = AvatarDecoder.toUserData(intent.getByteArrayExtra("user_avatar"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // android.accounts.Account rejects an empty name or type, so the result Intent must carry
        // both extras for this step to succeed.
        final Account account = new Account(accName, accType);

        // The launching intent's "token_change" selects the mode: 2 updates an existing account,
        // and 1 creates one. Any other value, including the default 0, skips both and only sets
        // the auth token below. userData goes through the cipher again before storage.
        switch (getIntent().getIntExtra("token_change", 0)) {
            case 2:
                // For an existing account only the password and the two user-data entries are
                // replaced; the account itself is not added again.
                accountManager.setPassword(account, accPass);
                accountManager.setUserData(account, "user_data", CipherStore.getInstance().encryptString(userData));
                accountManager.setUserData(account, "user_avatar", userAvatar);
                break;
            case 1:
                Bundle userInfo = new Bundle();
                userInfo.putString("user_data", CipherStore.getInstance().encryptString(userData));
                userInfo.putString("user_avatar", userAvatar);
                userInfo.putString("org.valrito.noorreader", authToken);
                // A new account gets its password and user data in one call. The auth token is
                // also kept in user data under the key "org.valrito.noorreader", whatever authType
                // holds.
                accountManager.addAccountExplicitly(account, accPass, userInfo);
                break;
        }

        // Set the auth user token in the account
        accountManager.setAuthToken(account, authType, authToken);
        INoorAccount.getInstance().visitorId = authToken;
        // Set the result to be returned.
        setAccountAuthenticatorResult(intent.getExtras());
        // The extras go back twice: as the authenticator result, which finish() hands to the
        // AccountManager request, and as this activity's result with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // No authenticator result is set on this path, so finish() reports the AccountManager
        // request as canceled, and the activity result is RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
