/*
 * Shows book sample HTML, passed in the book_sample intent extra, in a WebView. It uses the same
 * bidi processing and encoding as the about page. ReaderApp.applyLocale runs in onCreate, onStart
 * and onConfigurationChanged, so the app locale is reapplied each time the activity is created,
 * restarted or reconfigured.
 */
package org.valrito.noorreader.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.valrito.noorreader.R;

import unnamed.AdWebViewClient;
import unnamed.BidiClassifier;
import unnamed.BidiOptions;
import unnamed.HtmlEncoder;

public class AdActivity extends AppCompatActivity {


    public WebView webView;


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderApp.applyLocale(this);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReaderApp.applyLocale(this);
        setContentView(R.layout.webview);

        webView = findViewById(R.id.web_view);


        String content = getIntent().getStringExtra("book_sample");

        // Without the extra the page shows "file not found!".
        if (content == null)
            content = "file not found!";


        webView.setVisibility(View.INVISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        String bidiMarkup = BidiClassifier.applyBidi(content, new BidiOptions(0));
        // Zero-width non-joiners and left-to-right and right-to-left marks are turned into spaces
        // after bidi processing.
        bidiMarkup = bidiMarkup.replaceAll("[\u200C\u200E\u200F]", " ");

        bidiMarkup = HtmlEncoder.encode(bidiMarkup);
        // With an empty base URL WebView uses about:blank, so relative links in the sample do not
        // point into the app's assets.
        webView.loadDataWithBaseURL("", bidiMarkup,
                "text/html", "UTF-8", null);

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new AdWebViewClient(this));


    }

    @Override
    public final void onStart() {
        super.onStart();
        ReaderApp.applyLocale(this);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

    }
}
