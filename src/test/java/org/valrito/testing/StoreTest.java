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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.store.StoreService;

import unnamed.BookSeries;
import unnamed.RemoteBinderBase;
import unnamed.SeriesActivity2;

/**
 * Base of the store screen tests: the server stand-in, the bound BookService (Robolectric connects
 * no bound service by itself), an account signed in as the sign-in flow leaves it, waiting for
 * background work, and finding shown views by id name or text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The guest token is the one the splash screen fetches. */
    @Before
    public void setUpStore() throws Exception {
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
    @After
    public void tearDownStore() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        started.clear();
        waitFor(() -> false, 300);
    }

    /** To the account manager INoorAccount holds, which outlives the application of a test. */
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
        waitFor(() -> false, 1500);
        return activity;
    }

    public static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 5000);
    }

    /** Runs the main looper, giving background tasks time, until done or the time is up. */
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

    public static Intent nextActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Shown views whose id has this name, in tree order. */
    public static List<View> views(View root, String idName) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v.getId() >>> 24 == 0x7f && idName.equals(v.getResources().getResourceEntryName(v.getId())), found);
        return found;
    }

    /** The shown text view whose text contains this text. */
    public static TextView text(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text), found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The list row (the RecyclerView's child) that holds this view. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v;
    }

    /** The live page of a tabbed series screen whose data source passes the test. */
    @SuppressWarnings("unchecked")
    public static <T extends GeneralDynamicFragment<?, ?>> T page(SeriesActivity2 activity, Predicate<Object> source) {
        for (WeakReference<Fragment> ref : activity.fragmentRefs)
            if (ref.get() instanceof GeneralDynamicFragment && source.test(((GeneralDynamicFragment<?, ?>) ref.get()).getCurrentDataSource()))
                return (T) ref.get();
        return null;
    }

    /** The titles of the series a page lists, in alphabetical order, once some have loaded. */
    public static String titles(GeneralDynamicFragment<?, ?> page) {
        waitFor(() -> page.getAdapter().getItemCount() > 0);
        TreeSet<String> titles = new TreeSet<>();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++)
            titles.add(((BookSeries) page.adapter.getItem(i)).getTitle());
        return String.join(";", titles);
    }

    private static void collect(View v, Predicate<View> test, List<View> found) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (test.test(v))
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), test, found);
    }
}
