package org.valrito.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.store.StoreService;

import unnamed.RemoteBinderBase;

/**
 * Store screens under test: the server stand-in, the bound BookService (Robolectric connects no
 * bound service by itself), an account signed in as the sign-in flow leaves it, waiting for
 * background work, and finding views by id name or text.
 */
public final class StoreFixture {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private StoreFixture() {
    }

    /**
     * Starts the server stand-in, binds the BookService as ReaderApp does, signs out and takes the
     * guest token the splash screen fetches.
     */
    public static void setUp() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        BookService service = Robolectric.buildService(BookService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookService.class),
                service.onBind(new Intent(app, BookService.class)));
        RemoteBinderBase.getInstance().bind(BookService.class, BookService.LocalBinder.class, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        INoorAccount.getInstance().selectAccount("", false);
        StoreService.ensureGuestToken();
    }

    /** Destroys the activities started, so none of them hears the next test's events. */
    public static void tearDown() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        started.clear();
        waitFor(() -> false, 300);
    }

    /**
     * The account the sign-in flow adds: user info, and the visitor id the server hands out. It goes
     * to the account manager INoorAccount holds, which outlives the application of a test.
     */
    public static void signIn(String user) {
        AccountManager manager = INoorAccount.getInstance().accountManager;
        Account account = new Account(user, "org.valrito.inoor");
        manager.addAccountExplicitly(account, null, null);
        manager.setUserData(account, "userInfo", "{\"preferred_username\":\"" + user + "\"}");
        manager.setUserData(account, "visitorId", (String) StoreService.getInstance().checkAccount(user).getData());
        manager.setUserData(account, "version", "1");
        INoorAccount.getInstance().selectAccount(user, false);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper and lets background tasks finish for a moment. */
    public static void idle() {
        waitFor(() -> false, 1500);
    }

    public static boolean waitFor(BooleanSupplier done, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 5000);
    }

    public static Intent nextActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shown views whose id has this name, in tree order. */
    public static List<View> views(View root, String idName) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v.getId() > 0 && idName.equals(name(v)), found);
        return found;
    }

    public static View view(View root, String idName) {
        List<View> found = views(root, idName);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown text view whose text contains this text. */
    public static TextView text(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text), found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The list row (the RecyclerView's child) that holds this view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            v = (View) v.getParent();
        return v;
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static void collect(View v, java.util.function.Predicate<View> test, List<View> found) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (test.test(v))
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), test, found);
    }
}
