package unnamed;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebChromeClient;

/**
 * A window the login page opens (a link with a target) is loaded in the login view itself.
 */
public final class LoginWebChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popup = new WebView(view.getContext());
        popup.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView window, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }
}
