package org.valrito.testing;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorreader.app.GeneralDynamicFragment;
import org.valrito.noorreader.store.StoreService;

import unnamed.BookSeries;
import unnamed.BaseSeriesActivity;

/** Base of the store screen tests: the bound BookService, a guest, and the store's screens and pages. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The guest token is the one the splash screen fetches. */
    @Before
    public void setUpStore() throws Exception {
        Services.bookService();
        StoreService.ensureGuestToken();
    }

    /** Destroys the activities started, so no work they posted runs into the next test. */
    @After
    public void tearDownStore() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        started.clear();
        Wait.until(() -> false, 300);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        T activity = controller.setup().get();
        Wait.until(() -> false, 1500);
        return activity;
    }

    public static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    public static Intent nextActivity() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The live page of a tabbed series screen whose data source passes the test. */
    @SuppressWarnings("unchecked")
    public static <T extends GeneralDynamicFragment<?, ?>> T page(BaseSeriesActivity activity, Predicate<Object> source) {
        for (WeakReference<Fragment> ref : activity.fragmentRefs)
            if (ref.get() instanceof GeneralDynamicFragment && source.test(((GeneralDynamicFragment<?, ?>) ref.get()).getCurrentDataSource()))
                return (T) ref.get();
        return null;
    }

    /** The titles of the series a page lists, in alphabetical order, once some have loaded. */
    public static String titles(GeneralDynamicFragment<?, ?> page) {
        Wait.until(() -> page.getAdapter().getItemCount() > 0);
        TreeSet<String> titles = new TreeSet<>();
        for (int i = 0; i < page.getAdapter().getItemCount(); i++)
            titles.add(((BookSeries) page.adapter.getItem(i)).getTitle());
        return String.join(";", titles);
    }
}
