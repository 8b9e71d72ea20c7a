package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBinder;

/**
 * The account manager as a device has it, where Robolectric's leaves the app's authenticator out:
 * adding an account asks the authenticator (the app's service for android.accounts.AccountAuthenticator)
 * and starts the login screen it gives from the caller's activity, then answers with what that
 * screen hands back; a token asked for by features, with no account yet, comes from the account
 * so added. The rest is Robolectric's.
 */
@Implements(AccountManager.class)
public class ShadowDeviceAccountManager extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Answer answer = new Answer(activity, callback, handler);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // the system binds the authenticator and calls it with its own identity, which holds ACCOUNT_MANAGER
        Shadows.shadowOf(app).grantPermissions(Process.myPid(), Process.SYSTEM_UID, "android.permission.ACCOUNT_MANAGER");
        ShadowBinder.CallingIdentity caller = ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity
                .newBuilder().setPid(Process.myPid()).setUid(Process.SYSTEM_UID).build());
        try {
            Service service = Robolectric.buildService(Class.forName(app.getPackageManager().resolveService(bind, 0)
                    .serviceInfo.name).asSubclass(Service.class), bind).create().get();
            IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(answer, accountType, authTokenType,
                    requiredFeatures, addAccountOptions == null ? new Bundle() : addAccountOptions);
        } catch (Exception e) {
            answer.done(null, e);
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(caller);
        }
        return answer;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType, String[] features,
            Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions, AccountManagerCallback<Bundle> callback,
            Handler handler) {
        Account[] accounts = getAccountsByType(accountType);
        if (accounts.length > 0)
            return getAuthToken(accounts[0], authTokenType, getAuthTokenOptions, activity, callback, handler);
        Answer answer = new Answer(null, callback, handler);
        addAccount(accountType, authTokenType, features, addAccountOptions, activity, added -> {
            try {
                Bundle result = added.getResult();
                String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                String type = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type))
                    throw new AuthenticatorException("account not in result");
                getAuthToken(new Account(name, type), authTokenType, getAuthTokenOptions, activity, token -> {
                    try {
                        answer.done(token.getResult(), null);
                    } catch (Exception e) {
                        answer.done(null, e);
                    }
                }, handler);
            } catch (Exception e) {
                answer.done(null, e);
            }
        }, handler);
        return answer;
    }

    /**
     * What the authenticator and its login screen hand back, and the caller's future: a login
     * screen given with an activity is started and the answer waits for it.
     */
    private static final class Answer extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final CompletableFuture<Bundle> result = new CompletableFuture<>();
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;

        Answer(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle bundle) {
            Intent login = bundle == null ? null : bundle.getParcelable(AccountManager.KEY_INTENT);
            if (login != null && activity != null)
                activity.startActivity(login);
            else if (bundle == null)
                done(null, new AuthenticatorException("null bundle returned"));
            else
                done(bundle, null);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            done(null, code == AccountManager.ERROR_CODE_CANCELED ? new OperationCanceledException(message)
                    : new AuthenticatorException(message));
        }

        void done(Bundle bundle, Exception error) {
            if (error == null ? result.complete(bundle) : result.completeExceptionally(error))
                if (callback != null)
                    handler.post(() -> callback.run(this));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return result.isDone();
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, java.io.IOException, AuthenticatorException {
            return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, java.io.IOException,
                AuthenticatorException {
            try {
                return result.get(timeout, unit);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof OperationCanceledException)
                    throw (OperationCanceledException) e.getCause();
                if (e.getCause() instanceof java.io.IOException)
                    throw (java.io.IOException) e.getCause();
                throw e.getCause() instanceof AuthenticatorException ? (AuthenticatorException) e.getCause()
                        : new AuthenticatorException(e.getCause());
            } catch (InterruptedException | TimeoutException e) {
                throw new OperationCanceledException(e);
            }
        }
    }
}
