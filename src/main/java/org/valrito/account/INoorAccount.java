/*
 * Keeps one process-wide view of the signed-in accounts. The constructor migrates version-0
 * accounts, registers for AccountManager changes, and then calls reloadAccounts and
 * refreshUserInfo in that order. reloadAccounts prunes the stored list against the device's
 * accounts and hands the saved name to selectAccount, the only method that assigns currentAccount
 * and the only one that posts CurrentAccountChangedEvent. startLogin drives AccountManager
 * sign-in, and its AuthCallback either selects the returned account or asks before switching.
 * Avatars are fetched with Glide, stored as account user data and tracked in two maps;
 * createInstance must run before getInstance.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ProfileActivity;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;

import unnamed.AccountSyncTask;
import unnamed.ArrayIndexFinder;
import unnamed.AuthorizationHeader;
import unnamed.CipherStore;
import unnamed.CreditLoadTask;
import unnamed.DialogHelper;
import unnamed.NoorSyncAdapter;
import unnamed.StringBuilderFactory;
import unnamed.ToastHelper;
import unnamed.UserInfo;
import unnamed.UserInfoResponse;

/**
 * Process-wide state for "org.valrito.inoor" accounts. Preferences hold an ordered list of the
 * accounts this app has used under "accounts", and the chosen account's name under
 * "currentAccount". The list is pruned against AccountManager whenever it is reloaded.
 */
public final class INoorAccount {

    /**
     * Actions of the web profile page; page.name() is sent as the actiontype query value and
     * matches each SerializedName.
     */
    public enum InoorPage {
        @SerializedName("Register") Register,
        @SerializedName("EditProfile") EditProfile,
        @SerializedName("ForgotPassword") ForgotPassword,
        @SerializedName("ChangePassword") ChangePassword,
        @SerializedName("DiscountCode") DiscountCode,
        @SerializedName("Factor") Factor,
    }

    /**
     * Set once by createInstance and read through getInstance.
     */
    public static INoorAccount instance;

    public Context context;
    public String clientId;
    public String clientSecret;
    /**
     * Space-separated OAuth scopes, passed to the authenticator in the login bundle under "scope".
     */
    public String scope;
    /**
     * Token type for getAuthToken and peekAuthToken, and the suffix of the refresh-token user-data
     * key, which gives "refreshToken_hamrahnoor.ir".
     */
    public String authTokenType;
    public AccountManager accountManager;
    /**
     * Runs on AccountManager changes. If the current account has gone from the device, it starts
     * an AccountSyncTask and returns without reloading. Otherwise it reloads the stored list,
     * which also reselects the saved current account.
     */
    public OnAccountsUpdateListener accountsUpdateListener = new OnAccountsUpdateListener() {

        @Override
        public void onAccountsUpdated(Account[] accounts) {
            if (currentAccount != null) {
                Account[] list = accountManager.getAccountsByType("org.valrito.inoor");
                // A result of -1 is taken to mean the account is not in the array.
                boolean isCurrentDeleted = ArrayIndexFinder.indexOf(currentAccount, list) == -1;
                if (isCurrentDeleted) {
                    new AccountSyncTask(context).execute();
                    return;
                }
            }
            reloadAccounts();
        }

    };

    /**
     * Ordered accounts this app has used, mirrored as JSON under the "accounts" preference;
     * reloadAccounts replaces it and selectAccount appends to it.
     */
    public List<Account> accounts;
    /**
     * Null when no account is selected; only selectAccount assigns it.
     */
    public Account currentAccount;

    /**
     * userName and visitorId are empty strings when no account is selected; visitorId can also
     * become null when the account has no "visitorId" user data.
     */
    public String userName = "";
    public String visitorId = "";
    public AccountPickerDialog accountChooserDialog;
    public SharedPreferences preferences;

    /**
     * Accounts whose avatar load is in flight. clearAvatar adds an entry, and loadAvatar removes
     * it on its success, failure and no-user-info paths.
     */
    public final LinkedHashMap pendingAvatarAccounts = new LinkedHashMap<Account, AccountHolder>();
    /**
     * Bitmaps per account; an entry is removed whenever the stored avatar is rewritten or dropped
     * here.
     */
    public final HashMap<Account, Bitmap> avatarCache = new HashMap<>();

    public INoorAccount(Context context, String clientId, String clientSecret) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        this.scope = "api user profile email mobile openid api.hamrahnoor.ir offline_access";
        this.authTokenType = "hamrahnoor.ir";
        this.preferences = context.getSharedPreferences("inoorPreferences", Context.MODE_PRIVATE);

        accountManager = AccountManager.get(context);
        // The null handler means the listener runs on the main thread. The true flag asks for one
        // immediate call with the current accounts, so the listener can fire without any change.
        accountManager.addOnAccountsUpdatedListener(accountsUpdateListener, null, true);

        Account[] anyInoorAccounts = accountManager.getAccountsByType("org.valrito.inoor");
        ArrayList<Account> accounts = new ArrayList<>();
        for (Account account : anyInoorAccounts) {
            String s = accountManager.getUserData(account, "version");
            // A missing or empty "version" counts as 0, which marks the account for migration.
            int version = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
            // Accounts of version 0 keep their user info encrypted; move it to the current format.
            if (version == 0) {
                // Accounts without "user_data" are left as they are and stay at version 0.
                String encrypted = accountManager.getUserData(account, "user_data");
                if (!TextUtils.isEmpty(encrypted)) {
                    CipherStore cipherStore = CipherStore.getInstance();
                    String userInfoJson;
                    // A Cipher keeps state between calls, so doFinal runs while holding the shared
                    // CipherStore lock.
                    synchronized (cipherStore) {
                        try {
                            // The stored value is Base64 text that wraps a second Base64 string.
                            // Both layers are decoded before decryption, and the plaintext is read
                            // as UTF-16LE.
                            byte[] decrypted = cipherStore.decryptCipher.doFinal(
                                    Base64.decode(new String(Base64.decode(encrypted, Base64.DEFAULT)), Base64.DEFAULT));
                            userInfoJson = new String(decrypted, "UTF-16LE");
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                            userInfoJson = "";
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                            userInfoJson = "";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            userInfoJson = "";
                        }
                    }
                    // After a failed decrypt userInfoJson is empty, and Gson returns null for
                    // empty input, so the response passed on is null.
                    UserInfoResponse response = INoorService.gson.fromJson(userInfoJson, UserInfoResponse.class);
                    // The old token of type "org.valrito.noorreader" becomes the visitorId. It is
                    // invalidated in the token cache first and then kept as plain user data.
                    String visitorToken = accountManager.peekAuthToken(account, "org.valrito.noorreader");
                    UserInfo userInfo = UserInfo.fromResponse(response);
                    accountManager.invalidateAuthToken("org.valrito.inoor", visitorToken);
                    accountManager.setUserData(account, "userInfo", INoorService.gson.toJson(userInfo));
                    accountManager.setUserData(account, "visitorId", visitorToken);
                    // Writing version 1 keeps this account out of the migration on later starts.
                    accountManager.setUserData(account, "version", String.valueOf(1));
                    // The list is saved after each migrated account and currentAccount is
                    // overwritten each time, so the last migrated account becomes the current one.
                    accounts.add(account);
                    String json = INoorService.gson.toJson(accounts);
                    preferences.edit().putString("accounts", json).commit();
                    preferences.edit().putString("currentAccount", account.name).commit();
                }
            }
        }
        // reloadAccounts must run first, because it selects the saved current account that
        // refreshUserInfo needs.
        reloadAccounts();
        refreshUserInfo();
    }

    /**
     * Only the first call builds the instance; later calls ignore their arguments.
     */
    public static synchronized void createInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new INoorAccount(context, clientId, clientSecret);
        }
    }

    /**
     * Throws IllegalStateException until createInstance has run.
     */
    public static synchronized INoorAccount getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call createInstance once before any call to InoorAccount!");
        }
        return instance;
    }

    /**
     * Rebuilds accounts from preferences, keeping only the entries AccountManager still has. It
     * then reselects the saved current account without starting refresh work.
     */
    public final void reloadAccounts() {
        Type type = new AccountListType().getType();
        String json = preferences.getString("accounts", "");
        // An empty or missing preference makes Gson return null, which becomes an empty list.
        List<Account> loaded = INoorService.gson.fromJson(json, type);
        if (loaded == null) {
            loaded = new ArrayList<>();
        }
        Account[] anyInoorAccounts = accountManager.getAccountsByType("org.valrito.inoor");
        boolean modified = false;
        // Iterating backwards lets remove(i) run without shifting entries not yet checked. For [A,
        // B, C] with B gone, index 2 keeps C, index 1 removes B and index 0 keeps A.
        for (int i = loaded.size() - 1; i >= 0; i--) {
            Account account = loaded.get(i);
            boolean exists = ArrayIndexFinder.indexOf(account, anyInoorAccounts) != -1;
            if (!exists) {
                loaded.remove(i);
                modified = true;
            }
        }
        accounts = loaded;
        // The list is rewritten and AccountsListChangedEvent posted only when an entry was pruned.
        if (modified) {
            preferences.edit().putString("accounts", INoorService.gson.toJson(accounts)).commit();
            EventBus.getDefault().post(new AccountsListChangedEvent());
        }
        String currentName = preferences.getString("currentAccount", "");
        // A saved name that is empty or no longer on the device makes selectAccount clear any
        // current account.
        selectAccount(currentName, false);
    }

    /**
     * Starts sign-in. With a given account it asks for that account's token. With none, it adds an
     * account when the device has none of this type, and otherwise shows the account picker.
     */
    public final void startLogin(Activity activity, Account account, final LoginCallback loginCallback) {
        // When no refresh token is stored but a token is cached for the current account, that
        // token and visitorId are dropped first, so getAuthToken cannot hand back the cached
        // token.
        if (TextUtils.isEmpty(getRefreshToken()) &&
                !TextUtils.isEmpty(currentAccount != null ?
                        accountManager.peekAuthToken(currentAccount, authTokenType) :
                        "")
                ) {
            if (currentAccount != null) {
                accountManager.setUserData(currentAccount, "visitorId", null);
            }
            visitorId = "";
            String visitorToken = (currentAccount != null) ?
                    accountManager.peekAuthToken(currentAccount, authTokenType) :
                    "";
            accountManager.invalidateAuthToken("org.valrito.inoor", visitorToken);
        }

        // This AccountManager is tied to the activity and shadows the field for the rest of the
        // method.
        AccountManager accountManager = AccountManager.get(activity);
        if (account != null) {
            // clientId, clientSecret and scope travel to the authenticator in the options bundle.
            Bundle bundle = new Bundle();
            bundle.putString("clientId", clientId);
            bundle.putString("clientSecret", clientSecret);
            bundle.putString("scope", scope);
            AuthCallback authCallback = new AuthCallback(activity);
            authCallback.loginCallback = loginCallback;
            // Passing the activity lets AccountManager open the authenticator's login screen
            // itself when it needs user input.
            accountManager.getAuthToken(account, authTokenType, bundle, activity, authCallback, null);
        } else {
            Account[] list = getInstance().accountManager.getAccountsByType("org.valrito.inoor");
            // With no account of this type yet, getAuthTokenByFeatures goes through adding one.
            // The same bundle serves as both the add-account and the token options.
            if (list.length == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("clientId", clientId);
                bundle.putString("clientSecret", clientSecret);
                bundle.putString("scope", scope);
                AuthCallback authCallback = new AuthCallback(activity);
                authCallback.loginCallback = loginCallback;
                accountManager.getAuthTokenByFeatures(
                        "org.valrito.inoor",
                        authTokenType,
                        null,
                        activity,
                        bundle,
                        bundle,
                        authCallback,
                        null
                );
            } else if (accountChooserDialog == null || !accountChooserDialog.isShowing()) {
                // A new picker is shown only when none is showing; otherwise the call does nothing
                // and loginCallback is never called.
                accountChooserDialog = new AccountPickerDialog(activity, new AccountPickHandler(this, activity, loginCallback));
                accountChooserDialog.show();
            }
        }
    }

    /**
     * Returns the current logged-in state at once. When logged out, it may also show a login
     * prompt whose OK button calls startLogin with the current account and no callback.
     */
    public final boolean ensureLoggedIn(Context context) {
        boolean isLoggedIn = hasVisitorId();
        if (!isLoggedIn) {
            Activity dialogActivity = null;
            // The activity is found directly or one ContextWrapper level down; deeper wrapping or
            // a non-activity context shows no prompt.
            if (context instanceof Activity) {
                dialogActivity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                if (contextWrapper.getBaseContext() instanceof Activity) {
                    dialogActivity = (Activity) contextWrapper.getBaseContext();
                }
            }
            if (dialogActivity != null) {
                final Activity activity = dialogActivity;
                DialogHelper.showMessage(activity, R.string.login_required, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            startLogin(activity, currentAccount, null);
                        }
                    }
                });
            }
        }
        return isLoggedIn;
    }

    /**
     * Fetches user info only when the current account's "userInfoHasChanged" data parses as true;
     * null or any other value reads as false.
     */
    public final void refreshUserInfo() {
        if (currentAccount != null) {
            boolean userInfoHasChanged = Boolean.parseBoolean(accountManager.getUserData(currentAccount, "userInfoHasChanged"));
            if (userInfoHasChanged) {
                String visitorToken = accountManager.peekAuthToken(currentAccount, authTokenType);
                String tokenWithPrefix = AuthorizationHeader.create(visitorToken);
                // The account current at request time is captured and handed to the callback along
                // with this object.
                Account account = currentAccount;

                INoorService.getApi().getUserInfo(tokenWithPrefix).enqueue(new UserInfoCallback(this, account));
            }
        }
    }

    /**
     * Reads the user data under "refreshToken_" plus authTokenType. It returns "" with no current
     * account and null when the key is unset, and TextUtils.isEmpty in startLogin treats both as
     * empty.
     */
    public final String getRefreshToken() {
        if (currentAccount != null) {
            return accountManager.getUserData(currentAccount, StringBuilderFactory.create("refreshToken_").append(authTokenType).toString());
        } else {
            return "";
        }
    }

    /**
     * Drops the current account's session: its stored and in-memory visitorId, its cached token
     * and its refresh token. With currentAccount null, only the in-memory visitorId is cleared.
     */
    public final void clearVisitorSession() {
        if (currentAccount != null) {
            accountManager.setUserData(currentAccount, "visitorId", null);
        }
        visitorId = "";
        String visitorToken = (currentAccount != null) ?
                accountManager.peekAuthToken(currentAccount, authTokenType) :
                "";
        accountManager.invalidateAuthToken("org.valrito.inoor", visitorToken);
        if (currentAccount != null) {
            accountManager.setUserData(currentAccount, StringBuilderFactory.create("refreshToken_").append(authTokenType).toString(), null);
        }
    }

    /**
     * Loads visitorId from user data only when the in-memory copy is empty, so the value stays
     * cached until a method clears it.
     */
    public final boolean hasVisitorId() {
        if (TextUtils.isEmpty(visitorId) && currentAccount != null) {
            visitorId = accountManager.getUserData(currentAccount, "visitorId");
        }
        return !TextUtils.isEmpty(visitorId);
    }

    /**
     * Requires a current account, since its name is read without a check; acr_values becomes
     * "username:" followed by that name.
     */
    public final void openProfilePage(ProfileActivity activity, InoorPage page) {
        Uri uri = Uri.parse(StoreService.serverUrl("https://accounts.reader-app.example"))
                .buildUpon()
                .path("account/actionbyclient")
                .appendQueryParameter("actiontype", page.name())
                .appendQueryParameter("ClientId", clientId)
                .appendQueryParameter("language", "fa")
                .appendQueryParameter("acr_values", StringBuilderFactory.create("username:").append(currentAccount.name).toString())
                .build();
        // The built URL opens in WebViewActivity with its toolbar hidden.
        Intent intent = new Intent(activity, WebViewActivity.class)
                .putExtra("hide_toolbar", true)
                .putExtra("url", uri.toString());
        activity.startActivity(intent);
    }

    /**
     * Selects the device account of this type whose name equals accountName and returns it,
     * whether or not it changed. With no match it clears any current account and returns null.
     * With refresh set, a real switch also starts credit, subscription and sync work;
     * reloadAccounts passes false and the sign-in paths pass true.
     */
    public final Account selectAccount(String accountName, boolean refresh) {
        Account[] allAccounts = accountManager.getAccountsByType("org.valrito.inoor");
        Account account = null;
        for (Account acc : allAccounts) {
            if (acc.name.equals(accountName)) {
                account = acc;
                break;
            }
        }
        if (account != null) {
            // A matched account is appended to the stored list if absent, even when it is already
            // current.
            if (!accounts.contains(account)) {
                accounts.add(account);
                preferences.edit()
                        .putString("accounts", INoorService.gson.toJson(accounts))
                        .commit();
            }
            // The rest runs only on a real switch; selecting the current account again only does
            // the list check above.
            boolean accountChanged = !account.equals(currentAccount);
            if (accountChanged) {
                preferences.edit().putString("currentAccount", account.name).commit();

                currentAccount = account;
                UserInfo userInfo = null;
                // Missing or malformed "userInfo" leaves userInfo null, so userName becomes empty.
                try {
                    String s = accountManager.getUserData(currentAccount, "userInfo");
                    userInfo = INoorService.gson.fromJson(s, UserInfo.class);
                } catch (Exception ignored) {
                }
                userName = userInfo != null ? userInfo.getUserName() : "";
                visitorId = accountManager.getUserData(currentAccount, "visitorId");

                EventBus.getDefault().post(new CurrentAccountChangedEvent());
                if (refresh) {
                    new CreditLoadTask().execute();
                    Subscription.getInstance().refresh(null);
                    // Turn on automatic sync of the new account, every two days.
                    Account syncAccount = getInstance().currentAccount;
                    if (syncAccount != null) {
                        // Marks the account as syncable for the authority before automatic sync is
                        // turned on.
                        ContentResolver.setIsSyncable(syncAccount, "org.valrito.inoor.sync.reader", 1);
                    }
                    syncAccount = getInstance().currentAccount;
                    if (syncAccount != null) {
                        ContentResolver.setSyncAutomatically(syncAccount, "org.valrito.inoor.sync.reader", true);
                    }
                    syncAccount = getInstance().currentAccount;
                    if (syncAccount != null) {
                        Bundle extras = new Bundle();
                        extras.putInt("sync_content", 119);
                        // addPeriodicSync takes its period in seconds: 172800 = 48 × 3600.
                        ContentResolver.addPeriodicSync(syncAccount, "org.valrito.inoor.sync.reader", extras, 172800L);
                    }
                    NoorSyncAdapter.requestSync(119, null);
                }
            }
            return currentAccount;
        } else {
            // The session is cleared before currentAccount is set to null, because
            // clearVisitorSession acts on currentAccount.
            if (currentAccount != null) {
                clearVisitorSession();
                preferences.edit().remove("currentAccount").commit();
                currentAccount = null;
                userName = "";
                visitorId = "";

                EventBus.getDefault().post(new CurrentAccountChangedEvent());
            }
        }
        return null;
    }

    /**
     * Downloads the account's avatar, stores it as "userAvatar" user data and posts
     * AvatarChangedEvent. With a null account or unreadable "userInfo", it only removes the
     * pending entry.
     */
    public final void loadAvatar(final Account account) {
        UserInfo userInfo = null;
        if (account != null) {
            try {
                String s = accountManager.getUserData(account, "userInfo");
                userInfo = INoorService.gson.fromJson(s, UserInfo.class);
            } catch (Exception ignored) {
            }
        }
        if (userInfo == null) {
            pendingAvatarAccounts.remove(account);
            return;
        }
        // The URL is the CDN base from StoreService.serverUrl followed by the user's avatar path.
        String URL = StringBuilderFactory.create(StoreService.serverUrl("http://cdn.reader-app.example/"))
                .append(userInfo.getAvatarPath())
                .toString();

        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder = builder.load(URL);
        builder = builder.dontAnimate();
        // DiskCacheStrategy.ALL keeps both the source and the decoded image in Glide's disk cache.
        builder = builder.diskCacheStrategy(DiskCacheStrategy.ALL);

        builder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the output.
                resource.compress(Bitmap.CompressFormat.PNG, 100, stream);

                byte[] bytes = stream.toByteArray();
                // Gson writes a byte array as a JSON array of numbers, so "userAvatar" holds that
                // array text rather than Base64.
                String base64 = INoorService.gson.toJson(bytes);

                INoorAccount.this.accountManager.setUserData(account, "userAvatar", base64);
                INoorAccount.this.pendingAvatarAccounts.remove(account);
                // The cached bitmap is evicted so that the newly stored avatar replaces it.
                INoorAccount.this.avatarCache.remove(account);
                EventBus.getDefault().post(new AvatarChangedEvent());
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load stores nothing and posts no event; removing the pending entry lets
                // clearAvatar start another load.
                INoorAccount.this.pendingAvatarAccounts.remove(account);
            }

            // Nothing here keeps the bitmap after onResourceReady, so there is nothing to release.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Drops an avatar that could not be read and loads it again, unless a load is already running.
     */
    public final void clearAvatar(Account account) {
        avatarCache.remove(account);
        accountManager.setUserData(account, "userAvatar", null);
        // The pending map also serves as an in-flight set: a second clearAvatar during a load only
        // clears the stored data.
        if (!pendingAvatarAccounts.containsKey(account)) {
            pendingAvatarAccounts.put(account, new AccountHolder(account, false));
            loadAvatar(account);
        }
    }

    /**
     * Login result callback; onSuccess receives the AccountManager result bundle.
     */
    public interface LoginCallback extends unnamed.AuthCallback<Bundle> {
    }

    /**
     * Receives the AccountManager result of startLogin; AccountChangeDialogListener and its sync
     * callback also read owner and activity.
     */
    public final class AuthCallback implements AccountManagerCallback<Bundle> {
        public final INoorAccount owner = INoorAccount.this;
        public Activity activity;
        public LoginCallback loginCallback;

        public AuthCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                String error = null;
                // An "errorMessage" key is shown as a long toast, and loginCallback is skipped.
                if (result.containsKey("errorMessage")) {
                    error = result.getString("errorMessage");
                    ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, activity, error).show();
                } else {
                    String accountName = result.getString("authAccount");
                    String accountType = result.getString("accountType");
                    if ("org.valrito.inoor".equals(accountType)) {
                        Account account = null;
                        Account[] allAccounts = accountManager.getAccountsByType("org.valrito.inoor");
                        for (Account acc : allAccounts) {
                            if (acc.name.equals(accountName)) {
                                account = acc;
                                break;
                            }
                        }
                        // With no current account, or the same one, the returned account is
                        // selected at once with refresh. A different current account opens a
                        // confirm dialog that uses one listener for both buttons: if A is current
                        // and sign-in returns B, the user is asked first.
                        boolean accountChanged = currentAccount != null && !currentAccount.equals(account);
                        if (accountChanged) {
                            String message = activity.getString(R.string.change_account_confirm, accountName);
                            DialogInterface.OnClickListener listener = new AccountChangeDialogListener(this, accountName, account);
                            DialogHelper.showConfirmDialog(activity, null, message, listener, listener);
                        } else {
                            INoorAccount.this.selectAccount(accountName, true);
                        }
                    }

                    // loginCallback gets the bundle even while the confirm dialog is still open,
                    // and also for other account types.
                    LoginCallback loginCallback = this.loginCallback;
                    if (loginCallback != null) {
                        loginCallback.onSuccess(result);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Value of pendingAvatarAccounts entries, holding the account being loaded.
     */
    public static final class AccountHolder {
        public Account account;

        public AccountHolder(Account account, boolean unused) {
            this.account = account;
        }
    }

    /**
     * Marker events for the default EventBus; they carry no data.
     */
    public static final class ProfileChangedEvent {
    }

    public static final class AvatarChangedEvent {
    }

    public static final class AccountsListChangedEvent {
    }

    public static final class CurrentAccountChangedEvent {
    }

}
