package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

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
 * Robolectric keeps a class's statics from test to test: this drops the app's singletons and bus,
 * so each test builds them on its own application (and on the server stand-in when started first).
 */
public final class Fresh {

    private Fresh() {
    }

    public static Application app() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        return app;
    }

    /**
     * EventBus calls subscriber methods by reflection, and the JVM (unlike Android) refuses a public
     * method of a class that isn't public, as the app's anonymous subscribers are, unless made accessible.
     */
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

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** An account as a sign-in leaves it on the device (user info, token, visitor id), made current. */
    public static Account signIn(String name, String visitorId) {
        INoorAccount noor = INoorAccount.getInstance();
        Account account = new Account(name, "org.valrito.inoor");
        AccountManager manager = noor.accountManager;
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, noor.authTokenType, "token-" + name);
        manager.setUserData(account, "userInfo", INoorService.gson.toJson(
                INoorService.gson.fromJson("{\"preferred_username\":\"" + name + "\",\"name\":\"" + name
                        + " N\",\"email\":\"" + name + "@example.org\"}", UserInfo.class)));
        manager.setUserData(account, "visitorId", visitorId);
        noor.selectAccount(name, false);
        return account;
    }
}
