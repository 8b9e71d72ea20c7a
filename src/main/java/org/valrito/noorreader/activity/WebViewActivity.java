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

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.app.SalesResult;
import org.valrito.widget.LoadingMaster;

import unnamed.AlertDialogs;
import unnamed.DialogFactory;
import unnamed.EventBus;
import unnamed.PaymentResultTask;
import unnamed.StringUtils2;

public class WebViewActivity extends Activity {

    WebView webView;
    String url = "";
    int productIds[];
    private LoadingMaster loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderApp.updateConfiguration();
        loadingView = new LoadingMaster(this);
        setContentView(loadingView);
        loadingView.setContentView(R.layout.webview_activity);

        //Get base size
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        getWindow().setLayout(width, height * 7 / 8);

        url = getIntent().getStringExtra("url");
        productIds = getIntent().getExtras().getIntArray("product_ids");
        webView = (WebView) findViewById(R.id.webView);
        setupWebView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.updateConfiguration();
    }

    private void setupWebView() {
        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().contains("crcisresultpayment".toLowerCase())) {
                    SalesResult.PaymentStatus status =
                            SalesResult.PaymentStatus.fromValue(Integer.parseInt(
                                    Uri.parse(url).getQueryParameter("state")));

                    String message = status.getMessage();
                    if (!StringUtils2.isEmpty((CharSequence) message)) {
                        DialogFactory.getInstance().makeMessage(WebViewActivity.this, message).show();
                    }

                    EventBus.getDefault().post(new SalesResult(status, productIds));
                    WebViewActivity.this.finish();
                } else if (url.toLowerCase().contains("crcisresultcreditpayment")) {
                    SalesResult.PaymentStatus status =
                            SalesResult.PaymentStatus.fromValue(
                                    Integer.parseInt(Uri.parse(url).getQueryParameter("state")));
                    String message = status.getMessage();
                    if (!StringUtils2.isEmpty((CharSequence) message)) {
                        DialogFactory.getInstance().makeMessage(WebViewActivity.this, message).show();
                    }
                    if (status == SalesResult.PaymentStatus.SUCCESSFULL) {
                        new PaymentResultTask().execute();
                    }
                    EventBus.getDefault().post(new SalesResult(status, productIds));
                    WebViewActivity.this.finish();
                } else if (url.toLowerCase().contains("crcisresultcodecharge")) {
                    new PaymentResultTask().execute();
                    WebViewActivity.this.finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.showLoading();
            }

            public void onPageFinished(WebView view, String url) {
                loadingView.hideLoading();
                super.onPageFinished(view, url);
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
        AlertDialogs.createConfirmDialog(this, getString(R.string.exit_payment_page),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventBus.getDefault().post(new SalesResult(SalesResult.PaymentStatus.APPLICATION_CANCEL, productIds));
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
