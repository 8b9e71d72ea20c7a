/*
 * Watches the payment WebView's navigation for the return URL, turns its state parameter into a
 * PaymentStatus for WebPaymentActivity, and finishes the activity. Other pages load normally while
 * the activity's loading view shows progress, then the content or the error.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.valrito.noorreader.app.WebPaymentActivity;
import org.valrito.noorreader.content.SalesResult;

/**
 * Shows the payment form once loaded. The form ends by opening its return URL
 * ("...?state=N&type=..."): state N is the payment status, reported to the activity, which closes.
 */
public final class PaymentWebViewClient extends WebViewClient {
    public final WebPaymentActivity activity;

    public PaymentWebViewClient(WebPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String state = uri.isHierarchical() ? uri.getQueryParameter("state") : null;
        // Only a hierarchical URL with a state parameter, a host ending in the checked suffix, and
        // a path not starting with /salesform counts as the return URL. Any other URL loads in the
        // WebView.
        if (state == null || uri.getHost() == null || !uri.getHost().endsWith(".example") || uri.getPath().startsWith("/salesform"))
            return false;
        // If the activity is already finishing, the URL is still blocked but the status is not
        // handled again.
        if (activity.isFinishing())
            return true;
        SalesResult.PaymentStatus status;
        try {
            // A non-numeric state, or a number that fromValue maps to null, falls back to
            // BANK_ERROR_CANCEL. For example, state=abc ends as that status.
            status = SalesResult.PaymentStatus.fromValue(Integer.parseInt(state));
        } catch (NumberFormatException e) {
            status = null;
        }
        activity.handlePaymentStatus(status != null ? status : SalesResult.PaymentStatus.BANK_ERROR_CANCEL);
        activity.finish();
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The URL is checked again when a page starts. A return URL stops that load instead of
        // showing it.
        if (shouldOverrideUrlLoading(view, url))
            view.stopLoading();
        else
            activity.loadingView.showLoading(view.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.setVisibility(View.VISIBLE);
        activity.loadingView.showContent();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.loadingView.showFailure(errorCode, description);
    }
}
