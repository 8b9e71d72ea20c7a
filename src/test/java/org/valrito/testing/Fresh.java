package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.account.INoorAccount;
import org.valrito.account.INoorService;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;

import unnamed.AccountCredentials;
import unnamed.TimeSource;
import unnamed.UserInfo;

/**
 * A test's rule: Robolectric keeps statics from test to test, so this starts the server stand-in and
 * drops the app's singletons and bus, which each test then builds on its own application and on the
 * stand-in; after the test, payments are refused again.
 */
public final class Fresh extends ExternalResource {

    public Application app;

    @Override
    protected void before() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.clearCaches();
        EventBus.builder().addIndex(Fresh::subscriber).throwSubscriberException(true).installDefaultEventBus();
        Configuration.instance = null;
        Subscription.instance = null;
        LibraryDataProvider.instance = null;
        StoreService.instance = null;
        INoorService.instance = null;
        TimeSource.cacheClient.uptime = 0;
        INoorAccount.instance = null;
        INoorAccount.createInstance(app, AccountCredentials.clientId, AccountCredentials.clientSecret);
    }

    @Override
    protected void after() {
        try {
            TestServer.setPaid(false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JVM (unlike Android) lets EventBus call the app's anonymous subscribers only once made accessible. */
    private static SubscriberInfo subscriber(Class<?> type) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : type.getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                method.setAccessible(true);
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0], subscribe.threadMode(),
                        subscribe.priority(), subscribe.sticky()));
            }
        }
        return new SubscriberInfo() {
            public Class<?> getSubscriberClass() {
                return type;
            }

            public SubscriberMethod[] getSubscriberMethods() {
                return methods.toArray(new SubscriberMethod[0]);
            }

            public SubscriberInfo getSuperSubscriberInfo() {
                return null;
            }

            public boolean shouldCheckSuperclass() {
                return true;
            }
        };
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
