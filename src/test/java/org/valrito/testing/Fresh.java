package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.store.Subscription;

import unnamed.TimeSource;
import unnamed.UserInfo;

/** A test's rule: the test's application, and what the account and store tests share. */
public final class Fresh extends ExternalResource {

    public Application app;

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until done holds (background tasks post their results there), at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An account as a sign-in leaves it on the device (user info, token, visitor id), made current. */
    public static Account signIn(String name) {
        INoorAccount noor = INoorAccount.getInstance();
        Account account = new Account(name, "org.valrito.inoor");
        AccountManager manager = noor.accountManager;
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, noor.authTokenType, "token-" + name);
        manager.setUserData(account, "userInfo", INoorService.gson.toJson(INoorService.gson.fromJson("{\"preferred_username\":\""
                + name + "\",\"name\":\"" + name + " N\",\"email\":\"" + name + "@example.org\"}", UserInfo.class)));
        manager.setUserData(account, "visitorId", "v-" + name);
        noor.selectAccount(name, false);
        return account;
    }

    /** Buys a subscription (only tests may pay) and fetches it, the trusted clock set as a sync leaves it. */
    public static void subscribe() throws Exception {
        TestServer.setPaid(true);
        TimeSource.cacheClient.save(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        Subscription.getInstance().refresh(null);
        await(() -> Subscription.getInstance().isSubscribed());
    }
}
