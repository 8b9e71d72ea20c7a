/*
 * Opens the page named by the url intent extra in a full-screen WebView inside a loading layout,
 * with JavaScript on and the action bar hidden. When the page asks for a file, the chrome client
 * keeps the page's callback and opens an image cropper under request code 203. onActivityResult
 * then answers that callback with the cropped image's Uri, or with null. Back walks the WebView
 * history first and leaves with RESULT_CANCELED only when there is none.
 */
package org.valrito.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import unnamed.DelayedTask;
import unnamed.LoadingLayout;
import unnamed.WebViewSettings;

public class WebViewActivity extends AppCompatActivity {

    public WebView webView;
    public String url;
    public PageWebViewClient pageClient = new PageWebViewClient();
    public LoadingLayout contentLayout;
    /**
     * The page's pending file request; each one is answered once, then cleared.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 203 is the request code used when the cropper is opened below.
        if (requestCode == 203) {
            CropImageView.CropResult result = null;
            if (data != null)
                result = (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            // Only RESULT_OK passes a Uri to the page. Any other result answers with null, so the
            // page's request is not left open.
            if (resultCode == RESULT_OK) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result.getUri()});
                }
                filePathCallback = null;
            } else {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves only once the WebView has no earlier page to return to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        contentLayout = new LoadingLayout(this);
        webView = new WebView(this);
        contentLayout.setContentView(webView);
        setContentView(contentLayout);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Cancelling makes the page's confirm() return false without showing any dialog.
                result.cancel();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // An earlier request still waiting is answered with null before the new one
                // replaces it.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = valueCallback;
                CropImageOptions cropOptions = new CropImageOptions();
                cropOptions.guidelines = CropImageView.Guidelines.ON;
                cropOptions.aspectRatioX = 1; // by setting both to one force the ratio
                cropOptions.aspectRatioY = 1; // to be always 1
                cropOptions.fixAspectRatio = true;
                cropOptions.fixAspectRatio = true;
                // Output is scaled down to fit within 500 by 500; with the 1:1 ratio, a 1200 by
                // 1200 crop comes back as 500 by 500.
                cropOptions.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                cropOptions.outputRequestWidth = 500;
                cropOptions.outputRequestHeight = 500;
                ComponentActivity activity = WebViewActivity.this;
                cropOptions.validate();
                cropOptions.validate();
                // open the cropper without a source so it lets the user pick an image
                Intent intent = new Intent();
                intent.setClass(activity, CropImageActivity.class);
                Bundle bundle = new Bundle();
                // Options travel nested in this bundle under the key the crop activity reads.
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                // The result arrives in onActivityResult under the same code 203.
                activity.startActivityForResult(intent, 203);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Extra settings apply only from API 21 on; older devices keep the defaults set above.
            WebViewSettings.configure(webView.getSettings());
        }
        // Covers the first load; later loads show it again from onPageStarted.
        contentLayout.showLoading();
        webView.loadUrl(url);
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default result keeps every link inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page, including back navigation, shows the loading state again.
            contentLayout.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The follow-up task is posted 250 ms after the page finishes instead of running
            // immediately.
            webView.postDelayed(new DelayedTask(1, WebViewActivity.this), 250);
        }
    }

}
