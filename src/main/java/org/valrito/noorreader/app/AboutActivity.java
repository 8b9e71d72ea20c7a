/*
 * Shows an HTML asset in a WebView as an in-app page. The title, asset file name and optional
 * anchor come from the launching intent. The text is read with AssetReader, passed through
 * BidiClassifier, stripped of some invisible direction characters and encoded with HtmlEncoder. It
 * is then loaded with a base URL inside the app's assets, so the bookmark becomes a fragment and
 * relative links resolve against the assets.
 */
package org.valrito.noorreader.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.valrito.noorreader.R;

import unnamed.AboutWebViewClient;
import unnamed.AssetReader;
import unnamed.BaseActivity;
import unnamed.BidiClassifier;
import unnamed.BidiOptions;
import unnamed.HtmlEncoder;
import unnamed.StringChecks;

public class AboutActivity extends BaseActivity {


    public WebView webView;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setTitle(getIntent().getStringExtra("title"));

        setContentView(R.layout.webview);

        enableParentActivity(true);

        webView = findViewById(R.id.web_view);


        String fileName = getIntent().getStringExtra("asset_file");
        if (StringChecks.hasText(fileName)) {

            String bookmark = getIntent().getStringExtra("html_bookmark");

            if (bookmark == null)
                bookmark = "";

            String htmlContent = null;

            if (!StringChecks.isEmpty(fileName)) {

                htmlContent = AssetReader.readText(this, fileName);

                // A missing asset still produces a page, showing "file not found!".
                if (htmlContent == null)
                    htmlContent = "file not found!";


                getLoadingMaster().showContent();


                // The view is hidden before the content is loaded into it.
                webView.setVisibility(View.INVISIBLE);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setJavaScriptEnabled(true);
                String bidiMarkup = BidiClassifier.applyBidi(htmlContent, new BidiOptions(0));
                // Zero-width non-joiners (U+200C) and left-to-right and right-to-left marks
                // (U+200E, U+200F) that remain after bidi processing become plain spaces.
                bidiMarkup = bidiMarkup.replaceAll("[\u200C\u200E\u200F]", " ");

                bidiMarkup = HtmlEncoder.encode(bidiMarkup);
                webView.loadDataWithBaseURL("file:///android_asset/#" + bookmark, bidiMarkup,
                        "text/html", "UTF-8", null);

                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                webView.getSettings().setDefaultFontSize(20);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.setWebViewClient(new AboutWebViewClient(this));
            }
        }

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();

    }
}
