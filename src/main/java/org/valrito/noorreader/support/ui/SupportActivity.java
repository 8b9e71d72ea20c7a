/*
 * Drawer activity that shows the bundled support.html asset in a WebView with JavaScript and zoom
 * enabled. Zoom uses the built-in gestures with the on-screen zoom buttons hidden. The plain
 * WebViewClient keeps link navigation inside this WebView instead of handing it to another app.
 */
package org.valrito.noorreader.support.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;

public class SupportActivity extends BaseDrawerActivity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setToolbar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		enableParentActivity(true);

		webView = findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadUrl("file:///android_asset/support.html");
	}

}
