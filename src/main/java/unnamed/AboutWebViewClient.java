package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.DeepLinkRouter;

/**
 * The about page's WebView client: shows the page once it is laid out, routes the app's own links
 * and opens web links outside; anchors stay in the page.
 */
public final class AboutWebViewClient extends WebViewClient {
    public final AboutActivity activity;

    public AboutWebViewClient(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (DeepLinkRouter.appScheme.equalsIgnoreCase(scheme) || "app".equalsIgnoreCase(scheme)) {
            DeepLinkRouter.route(activity, url);
            return true;
        }
        return false;
    }
}
