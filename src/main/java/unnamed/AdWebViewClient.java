/*
 * Drives the ad activity's WebView: the view becomes visible half a second after a page finishes
 * loading, and every navigation is intercepted so the WebView itself never loads a new URL.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AdActivity;

public final class AdWebViewClient extends WebViewClient {
    public final AdActivity adActivity;

    public AdWebViewClient(AdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Posts on the activity's own webView field, not the webView argument, with a 500 ms
        // delay.
        this.adActivity.webView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                AdWebViewClient.this.adActivity.webView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Only URLs containing the app scheme string go to another activity through an ACTION_VIEW
        // intent; any other URL is dropped, because true is returned in both cases.
        if (url.contains(this.adActivity.getString(R.string.app_scheme))) {
            this.adActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        }
        return true;
    }
}
