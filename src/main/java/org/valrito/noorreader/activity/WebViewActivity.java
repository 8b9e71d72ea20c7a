/*
 * Hosts a payment page in a web view sized to seven eighths of the screen height and reports its
 * outcome through the EventBus. The page URL and the product ids arrive as intent extras, and
 * LoadingMaster shows a loading state while each page loads. Navigation to result URLs is
 * intercepted: the "state" query parameter becomes a payment status, which is shown as a toast and
 * posted as a SalesResult for the product ids, and then the activity closes. Leaving with the back
 * button needs confirmation and posts an application-cancel result.
 */
package org.valrito.noorreader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.content.SalesResult;
import org.valrito.noorreader.view.LoadingMaster;
import org.greenrobot.eventbus.EventBus;

import unnamed.CreditLoadTask;
import unnamed.DialogHelper;
import unnamed.StringChecks;
import unnamed.ToastHelper;

public class WebViewActivity extends Activity {

    WebView webView;
    String url = "";
    /**
     * Passed unchanged into every SalesResult this activity posts, so receivers can tell which
     * products the payment concerned.
     */
    int productIds[];
    private LoadingMaster loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is inflated so its resources resolve in the app's chosen
        // locale; onConfigurationChanged applies it again for the same reason.
        ReaderApp.applyLocale(this);
        loadingView = new LoadingMaster(this);
        setContentView(loadingView);
        loadingView.setContentView(R.layout.webview_activity);

        //Get base size
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        // Full width and seven eighths of the height: on a 1080x1920 screen the window becomes
        // 1080x1680.
        getWindow().setLayout(width, height * 7 / 8);

        url = getIntent().getStringExtra("url");
        // getExtras() is used directly, so the starting intent must carry extras.
        productIds = getIntent().getExtras().getIntArray("product_ids");
        webView = findViewById(R.id.webView);
        setupWebView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    private void setupWebView() {
        // Stays invisible until 500 ms after a page finishes, when onPageFinished makes it
        // visible.
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            // Result pages are recognised by a case-insensitive substring of the URL. The payment
            // and credit-payment branches both parse the integer "state" query parameter into a
            // PaymentStatus, toast its message when it is non-empty, post a SalesResult and close.
            // The credit branch also starts a CreditLoadTask on success. The code-charge branch
            // only starts that task and closes. Other URLs get the default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().contains("crcisresultpayment".toLowerCase())) {
                    SalesResult.PaymentStatus status =
                            SalesResult.PaymentStatus.fromValue(Integer.parseInt(
                                    Uri.parse(url).getQueryParameter("state")));

                    String message = status.getMessage();
                    if (!StringChecks.isEmpty((CharSequence) message)) {
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, WebViewActivity.this, message).show();
                    }

                    EventBus.getDefault().post(new SalesResult(productIds, 0, status));
                    WebViewActivity.this.finish();
                } else if (url.toLowerCase().contains("crcisresultcreditpayment")) {
                    SalesResult.PaymentStatus status =
                            SalesResult.PaymentStatus.fromValue(
                                    Integer.parseInt(Uri.parse(url).getQueryParameter("state")));
                    String message = status.getMessage();
                    if (!StringChecks.isEmpty((CharSequence) message)) {
                        ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, WebViewActivity.this, message).show();
                    }
                    if (status == SalesResult.PaymentStatus.SUCCESSFUL) {
                        new CreditLoadTask().execute();
                    }
                    EventBus.getDefault().post(new SalesResult(productIds, 0, status));
                    WebViewActivity.this.finish();
                } else if (url.toLowerCase().contains("crcisresultcodecharge")) {
                    new CreditLoadTask().execute();
                    WebViewActivity.this.finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs at every navigation start, redirects included, so the loading state returns
                // for each page until onPageFinished swaps back to the content.
                loadingView.showLoading(false);
            }

            public void onPageFinished(WebView view, String url) {
                loadingView.showContent();
                super.onPageFinished(view, url);
                // Visibility lags the content swap by 500 ms; this is scheduled for every finished
                // page, but once the view is visible the later runs change nothing.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            // Pages with an invalid certificate are not loaded
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Confirming posts APPLICATION_CANCEL for the product ids before the default back handling
        // closes the activity. The other button only dismisses the dialog and leaves the payment
        // page open.
        DialogHelper.showConfirmDialog(this, null, getString(R.string.exit_payment_page),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventBus.getDefault().post(new SalesResult(productIds, 0, SalesResult.PaymentStatus.APPLICATION_CANCEL));
                        WebViewActivity.super.onBackPressed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }
}
