/*
 * Checks, under Robolectric, the two web-page screens: AboutActivity loads a bundled HTML asset
 * named by its intent extras, and AdActivity loads HTML handed in as an extra. Robolectric's
 * shadow WebView neither renders nor navigates, so the test calls each screen's WebViewClient by
 * hand through onPageFinished and shouldOverrideUrlLoading. Started activities are popped from the
 * shadow application's queue, so each read consumes the intent it checks, and a null read
 * afterwards shows that nothing else was started.
 */
package org.valrito.noorreader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.valrito.noorreader.store.ui.StoreActivity;

/** The about pages (bundled HTML) and the ad page (HTML handed in); links leave the page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * The Robolectric application, whose shadow records each activity start for the test to pop.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showTheirPagesAndRouteTheirLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)
                .putExtra("title", "درباره").putExtra("asset_file", "about.html")).setup().get();
        assertTrue(about.getSupportActionBar().getTitle().toString().contains("درباره"));
        ShadowWebView web = Shadows.shadowOf(about.webView);
        // Non-ASCII letters in the page reach loadDataWithBaseURL as numeric character references,
        // so the check matches the escaped form.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("&#1705;&#1578;&#1575;&#1576;"));   // "کتاب"
        // The view is hidden while the page loads and is made visible by the client's
        // onPageFinished.
        assertEquals(View.INVISIBLE, about.webView.getVisibility());
        WebViewClient client = web.getWebViewClient();
        client.onPageFinished(about.webView, "file:///android_asset/");
        assertEquals(View.VISIBLE, about.webView.getVisibility());

        // A link in the app's scheme is consumed (true) and leaves the page as a started activity,
        // here the store.
        assertTrue(client.shouldOverrideUrlLoading(about.webView, "noorreader://store"));
        assertEquals(StoreActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A link within the asset page returns false so the WebView handles it, and no activity is
        // queued.
        assertFalse(client.shouldOverrideUrlLoading(about.webView, "file:///android_asset/#top"));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // the ad page: the HTML handed in, shown a moment after loading; only the app's links leave it
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)
                .putExtra("book_sample", "<p>نمونه</p>")).setup().get();
        // The handed-in HTML keeps its tags, while its letters are escaped the same way as on the
        // about page.
        web = Shadows.shadowOf(ad.webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>&#1606;&#1605;&#1608;&#1606;&#1607;</p>"));
        // Unlike the about page, onPageFinished alone does not show the ad; the view turns visible
        // only after the main looper is run 500 ms forward, so the reveal is posted with a delay.
        web.getWebViewClient().onPageFinished(ad.webView, "");
        assertEquals(View.INVISIBLE, ad.webView.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, ad.webView.getVisibility());

        // An outside web link is consumed, so the view does not load it, yet it starts no activity
        // either.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(ad.webView, "https://example.org/"));   // kept in
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // A book link in the app's scheme leaves the page as an intent that carries the link as
        // its data.
        web.getWebViewClient().shouldOverrideUrlLoading(ad.webView, "noorreader://book/1001");
        assertEquals("noorreader://book/1001", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
    }
}
