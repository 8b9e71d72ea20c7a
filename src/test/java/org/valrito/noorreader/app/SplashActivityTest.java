/*
 * Checks the first run: Robolectric creates the manifest's application, ReaderApp, and a
 * SplashActivity built with no intent hands over to ActivityIntro after its delay and then
 * finishes itself.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.intro.ActivityIntro;

/**
 * The start: the application and the launcher run as on a first run, and the splash hands over
 * to the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunGoesFromTheSplashToTheIntro() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The hand-off is posted with splashDelay, so the looper is run that far forward before
        // the next intent is read.
        ShadowLooper.idleMainLooper(splash.splashDelay, TimeUnit.MILLISECONDS);

        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityIntro.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The intro is built from the intent the splash sent, as the system would build it, and
        // its window must be on screen.
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class, next).setup().get();
        assertTrue(intro.getWindow().getDecorView().isShown());
    }
}
