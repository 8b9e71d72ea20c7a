package org.valrito.noorreader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.LoadingReaderActivity;

import unnamed.FormatRules;
import unnamed.HtmlDecorator;
import unnamed.ReleaseManager;
import unnamed.StringUtils2;
import unnamed.TextFormatter;
import unnamed.TextStreams;

public class AboutActivity extends LoadingReaderActivity {
    /**
     * Assigned in onCreate before showHtml runs; onBackPressed still checks it for null.
     */
    private WebView webView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(getIntent().getStringExtra("title"));

        setContentView(R.layout.show_webview);

        setLoadingEnabled(true);

        webView = (WebView) findViewById(R.id.web_view);

		String type = getIntent().getStringExtra("about_view_type");
		// A missing bookmark becomes empty so the base URL ends in a bare "#" instead of "#null".
		String bookmark = getIntent().getStringExtra("html_bookmark");
		if (bookmark == null) {
			bookmark = "";
		}

		// Any other type loads nothing and leaves the WebView empty.
		if (type.equals("aboutNoor")) {
			loadAssetPage("about.html", bookmark, "");
		} else if (type.equals("help")) {
			// Base dir "about/" makes relative links in the help page resolve inside the about
			// asset folder.
			loadAssetPage("about/Default.html", bookmark, "about/");
            webView.setBackgroundColor(0xffe0e0e0);
            Configuration.getInstance().setCurrentSection(R.string.mnu_help);
		} else if (type.equals("recentChanges")) {
            // Release notes come as a string, so they skip the asset read and use the assets root
            // as base.
            String htmlString = ReleaseManager.getInstance().releaseInfo.getRecentChanges();
            showHtml(htmlString, bookmark, "");
		}
	}

	/**
	 * Reads a whole asset file as text and hands it to showHtml; an empty file name shows nothing,
	 * and a read failure is only logged, so no page appears. The stream is closed in finally on
	 * both paths.
	 */
	private void loadAssetPage(String fileName, String bookmark, String baseDir) {
		InputStream in = null;
		try {
			String content = null;
			if (!StringUtils2.isEmpty(fileName)) {
				in = getAssets().open(fileName);
				content = TextStreams.readAll(in);
				showHtml(content, bookmark, baseDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("EBookReader", "Reading file '" + fileName
					+ "' from asset failed! " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showHtml(String content, String bookmark, String baseDir) {
		// A null page still gets loaded, as a short message, so the loading indicator is hidden
		// again.
		if (content == null) {
			content = "file not found!";
		}
        checkServerConnection().show();

        // Kept hidden until onPageFinished reveals it, so the page's first layout is not shown.
        webView.setVisibility(View.INVISIBLE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

        content = TextFormatter.apply(content, new FormatRules(TextFormatter.DEFAULT_RULES));
        content = TextFormatter.normalize(content);

		content = HtmlDecorator.decorate(content);

		webView.loadDataWithBaseURL("file:///android_asset/" + baseDir + "#"
				+ bookmark, content, "text/html", "UTF-8", null);

		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setDefaultFontSize(20);
		webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                checkServerConnection().show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Waits 500 ms after loading ends before hiding the indicator and showing the
                // page.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkServerConnection().hide();
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean retValue = true;
                if (url.contains("app://recent_changes")) {
                    AboutActivity.this
                            .startActivity(new Intent(
                                    AboutActivity.this,
                                    AboutActivity.class)
                                    .putExtra(
                                            "title",
                                            AboutActivity.this.getString(R.string.pref_title_recent_changes))
                                    .putExtra("about_view_type",
                                            "recentChanges"));
                } else if (url.contains("app://send_feedback")) {
                    AboutActivity.this.startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                } else {
                    retValue = super.shouldOverrideUrlLoading(view, url);
                }
                return retValue;
            }
        });
	}

    @Override
    public void onBackPressed() {
        // Back walks WebView history first and closes the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
