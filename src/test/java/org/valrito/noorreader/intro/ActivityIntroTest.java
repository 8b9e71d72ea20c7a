package org.valrito.noorreader.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.testing.Fresh;

/** The intro: pages advance, the last goes to the store, cancel goes to the library. */
@RunWith(RobolectricTestRunner.class)
public class ActivityIntroTest {

    @Before
    public void fresh() throws Exception {
        Fresh.app();
    }

    private static boolean visited() {
        return Configuration.getInstance().preferences.getBoolean(ConfigKey.SUBSCRIPTION_INTRO_VISITED.getKey(), false);
    }

    @Test
    public void nextWalksThePagesThenOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        for (int page = 1; page <= 2; page++) {
            intro.findViewById(R.id.txt_enter).performClick();
            // the pager scrolls as it is drawn
            Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
            for (int frame = 0; frame < 30; frame++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                intro.getWindow().getDecorView().draw(canvas);
            }
            assertEquals(page, intro.pager.getCurrentItem());
            assertFalse(intro.isFinishing());
            assertFalse(visited());
        }
        assertEquals(intro.getString(R.string.show_subscription_page), intro.nextButton.getText().toString());
        intro.findViewById(R.id.txt_enter).performClick();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertTrue(visited());
    }

    @Test
    public void cancelOpensTheLibrary() {
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        intro.findViewById(R.id.txt_cancel).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertTrue(visited());
    }
}
