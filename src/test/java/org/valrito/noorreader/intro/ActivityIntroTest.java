/*
 * Walks ActivityIntro's pager with the next button: only the click on the last page starts another
 * activity, the store, and only then is the subscription intro marked visited in Configuration. A
 * second intro checks that cancel starts the library instead, and both exits finish the intro.
 */
package org.valrito.noorreader.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.testing.Views;

/** The intro: pages advance, the last goes to the store, cancel goes to the library. */
@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads false while the flag has never been set.
     */
    private boolean visited() {
        return Configuration.getInstance().preferences.getBoolean(ConfigKey.SUBSCRIPTION_INTRO_VISITED.getKey(), false);
    }

    private Intent next(ActivityIntro intro) {
        // Clicks next, lets the pager settle and returns the activity that was started, or null
        // when the click only turned a page.
        intro.nextButton.performClick();
        Views.settle(intro);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void nextWalksThePagesToTheStoreAndCancelGoesToTheLibrary() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // The first two clicks turn pages 0 to 1 to 2, start nothing and leave the flag unset.
        assertNull(next(intro));
        assertNull(next(intro));
        assertEquals(2, intro.pager.getCurrentItem());
        assertFalse(visited());
        // On the last page the next button carries the subscription page label.
        assertEquals(intro.getString(R.string.show_subscription_page), intro.nextButton.getText().toString());
        assertEquals(StoreActivity.class.getName(), next(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertTrue(visited());

        intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        intro.cancelButton.performClick();
        assertEquals(LibraryActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
