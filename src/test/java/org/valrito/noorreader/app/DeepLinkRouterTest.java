/*
 * Tests routing of links in the app's scheme in two ways: through SplashActivity when the app is
 * opened by a VIEW intent, and through DeepLinkRouter.route called from an activity that is
 * already running. Each check pops started intents from the shadow application, so the order of
 * the reads follows the order the router's starts are queued in.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.valrito.noorreader.intro.ActivityIntro;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.testing.Views;

/** Links of the app's scheme: they open the app through the splash and go to their screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started intent and gives its full class name, or null when none is queued; an
     * intent with no component would throw here.
     */
    private String next() {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aBookLinkOpensTheAppAndThenTheBook() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("noorreader://book/1002"))).setup().get();
        // Running the looper for splashDelay fires the splash's delayed hand-off.
        ShadowLooper.idleMainLooper(splash.splashDelay, TimeUnit.MILLISECONDS);
        // The link starts two screens. The book detail is read first and carries the link's ID as
        // series_id, and the intro of a first run is read after it.
        Intent detail = Shadows.shadowOf(app).getNextStartedActivity();   // the last started, on top
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("series_id"));
        assertEquals(ActivityIntro.class.getName(), next());
    }

    @Test
    public void eachHostGoesToItsScreen() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // An "APP" scheme in capitals with a capitalised host still reaches the store, so the
        // match ignores case.
        DeepLinkRouter.route(activity, "APP://Store");
        assertEquals(StoreActivity.class.getName(), next());
        // A book path ending in text opens a sample reader; with no layout asked for, the
        // scrolling viewer is chosen. The query's doc_id is copied into an extra, and the repeated
        // tag parameter arrives as a two-element list.
        DeepLinkRouter.route(activity, "noorreader://book/1001_1/text?doc_format=pmbk&doc_id=1001_1&page_no=3&tag=a&tag=b");
        Intent sample = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SampleScrollViewActivity.class.getName(), sample.getComponent().getClassName());   // continuous by default
        assertEquals("1001_1", sample.getStringExtra("doc_id"));
        assertEquals(2, sample.getStringArrayListExtra("tag").size());

        // The SD-card link first asks for confirmation, and pressing the positive button starts
        // the file explorer.
        DeepLinkRouter.route(activity, "noorreader://browse_sd_card");
        Views.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(NBKFileExplorerActivity.class.getName(), next());

        // An https link, a book link with no ID and a bare word with no scheme each start nothing.
        DeepLinkRouter.route(activity, "https://store");
        DeepLinkRouter.route(activity, "noorreader://book");
        DeepLinkRouter.route(activity, "store");
        assertNull(next());
    }
}
