/*
 * Shows an available application update, parsed from the "json" intent extra, as HTML with update,
 * later and ignore choices. When update info is present, onCreate sets up the page and buttons,
 * records the check, and registers a listener with the app's update service. onDestroy removes
 * that listener under the same condition. The listener's callbacks switch to the UI thread and
 * share the progressDialog and failureDialog fields, which move between a progress state, a retry
 * prompt and closing the activity once the update has finished.
 */
package org.valrito.noorreader.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.dialog.ProgressDialog;
import org.valrito.util.ApplicationUpdateService;

import unnamed.AlertDialogs;
import unnamed.Clock;
import unnamed.DialogFactory;
import unnamed.HtmlBuilder;
import unnamed.JsonParser;
import unnamed.ProgressDialogFactory;
import unnamed.TextFormatter;
import unnamed.UpdateResponse;
import unnamed.VersionInfo;
import unnamed.ViewUtils;

public class UpdateActivity extends ReaderActivity implements View.OnClickListener {

	private WebView webView;
	private Button updateButton;
	private Button laterButton;
	private Button ignoreButton;
	private UpdateResponse updateResponse;
	private UpdateResponse.Info updateInfo;
	/**
	 * Created when a download starts or is retried, and reused by onProgress; finishing the update
	 * closes the activity only when this is non-null.
	 */
	private ProgressDialog progressDialog = null;
	private AlertDialogs failureDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ReaderApp.refreshTheme();
		setContentView(R.layout.update_layout);

		webView = (WebView) findViewById(R.id.webView);
		updateButton = (Button) findViewById(R.id.updateButton);
		laterButton = (Button) findViewById(R.id.laterButton);
		ignoreButton = (Button) findViewById(R.id.ignoreButton);

		updateResponse = new JsonParser().fromJson(getIntent().getStringExtra("json"), UpdateResponse.class);
		updateInfo = updateResponse.getInfo();

		// With no info, only a message is shown: the page stays empty, no button gets a listener
		// and no update listener is registered.
		if (updateInfo == null) {
			DialogFactory.getInstance().showMessage(this, R.string.update_info_null, Toast.LENGTH_LONG);
		} else {
			// In test mode the build number comes from VersionInfo instead of the running app, so
			// the title shows "from" one build "to" the latest.
			int currentBuild = Configuration.getInstance().isTestMode() ? VersionInfo
					.getInstance().info.getBuildNumber() : ReaderApp.getBuildNumber();
			setTitle(TextFormatter.applyFont(String.format(getString(R.string.update_from_to),
					currentBuild, updateInfo.getLatestBuild()), TextFormatter.DEFAULT_FONT));
			// A required update hides "later" and "ignore", leaving update as the only choice;
			// onBackPressed also blocks leaving.
			if (updateInfo.isRequired()) {
				laterButton.setVisibility(View.GONE);
				ignoreButton.setVisibility(View.GONE);
			} else {
				laterButton.setVisibility(View.VISIBLE);
				ignoreButton.setVisibility(View.VISIBLE);
			}
			if (updateInfo.isRequired()) Configuration.getInstance().setUpdateVersion(updateResponse.getVersion());

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Waits 500 ms after the page finishes before hiding the spinner and revealing
					// the main layout.
					findViewById(R.id.main_layout).postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.load_progress)
									.setVisibility(View.GONE);
							findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
						}
					}, 500);
				}
			});

			webView.setHorizontalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);

			String htmlContent = HtmlBuilder.build(TextFormatter.cleanText(updateInfo.getDescription()));
			// The asset base URL lets relative references in the generated HTML resolve to files
			// in the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);

			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webView.getSettings().setDefaultFontSize(20);
			webView.getSettings().setLoadWithOverviewMode(true);

			updateButton.setOnClickListener(this);
			laterButton.setOnClickListener(this);
			ignoreButton.setOnClickListener(this);

			ViewUtils.styleTextView(updateButton);
			ViewUtils.styleTextView(laterButton);
			ViewUtils.styleTextView(ignoreButton);

			// Records the current time as the update value; the ignore button later overwrites it
			// with the response version.
			String lastUpdateCheckTime = Clock.now();
			Configuration.getInstance().setUpdateValue(lastUpdateCheckTime);
			ReaderApp.getUpdateService().setListener(updateListener);
		}
	}

	@Override
	protected void onDestroy() {
		if (updateInfo != null) ReaderApp.getUpdateService().setListener(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ReaderApp.refreshTheme();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.updateButton:
				// Only starts the download; the progress dialog appears through the listener's
				// onDownloadStart.
				ReaderApp.getUpdateService().startDownload();
				break;
			case R.id.laterButton:
				Configuration.getInstance().setUpdateLater(true);
				this.finish();
				break;
			case R.id.ignoreButton:
				Configuration.getInstance().setUpdateValue(updateResponse.getVersion());
				this.finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed for a required update; otherwise it sets the "later" flag before
		// leaving.
		if (updateInfo == null || !updateInfo.isRequired()) {
			Configuration.getInstance().setUpdateLater(true);
			super.onBackPressed();
		}
	}

	/**
	 * The update service may call these from other threads, so every callback posts its work to
	 * the UI thread.
	 */
	private ApplicationUpdateService.UpdateListener updateListener = new ApplicationUpdateService.UpdateListener() {
		@Override
		public void onDownloadStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A new download attempt closes any retry prompt still on screen.
						if (failureDialog != null && failureDialog.isShowing()) failureDialog.dismiss();
						// A new progress dialog is created when none exists or the previous one is
						// no longer showing.
						if (progressDialog == null) {
							progressDialog = ProgressDialogFactory.createProgress(UpdateActivity.this, "", getString(R.string.wait_for_update_complete));
							progressDialog.show();
						} else if (!progressDialog.isShowing()) {
							progressDialog = ProgressDialogFactory.createProgress(UpdateActivity.this, "", getString(R.string.wait_for_update_complete));
							progressDialog.show();
						}
					} catch (Exception ex) {
						// empty;
					}
				}
			});
		}

		@Override
		public void onProgress(final int progress) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (progressDialog != null) {
							// The dialog's maximum is set to 100, so progress is read as a value
							// out of 100; for example, 42 shows 42 of 100.
							progressDialog.setMax(100);
							progressDialog.setProgress(progress);
						}
					} catch (Exception ex) {
						// empty;
					}
				}
			});
		}

		@Override
		public void onUpdateFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (progressDialog != null) progressDialog.dismiss();
						// Only one retry prompt is shown at a time; repeated failures while it is
						// visible add no new dialog.
						if (failureDialog == null || !failureDialog.isShowing()) {
							failureDialog = AlertDialogs.createConfirmDialog(UpdateActivity.this, getString(R.string.update_failed),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											progressDialog = ProgressDialogFactory.createProgress(UpdateActivity.this, "", getString(R.string.wait_for_update_complete));
											progressDialog.show();
											ReaderApp.getUpdateService().startDownload();
										}
									}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining a retry closes the activity only when the saved
									// build number is above the running build; otherwise only the
									// dialog closes.
									if (Configuration.getInstance().getSavedBuildNumber() > ReaderApp.getBuildNumber()) {
										UpdateActivity.this.finish();
									} else {
										dialog.dismiss();
									}
								}
							});
							failureDialog.show();
						}
					} catch (Exception ex) {
						// empty;
					}
				}
			});
		}

		@Override
		public void onUpdateFinished() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The activity closes only if a progress dialog was created during this
						// download.
						if (progressDialog != null) {
							progressDialog.dismiss();
							UpdateActivity.this.finish();
						}
					} catch (Exception ex) {
						// empty;
					}
				}
			});
		}
	};
}
