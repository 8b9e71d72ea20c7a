/*
 * Shows a screen announcing an available update and acts on the user's choice. The UpdateInfo
 * arrives as JSON in the launching intent, with an optional Market. start builds that intent with
 * the same Gson that onCreate uses to read it back, so the "app_version" and "market" extra keys
 * must stay paired between them. onCreate fills the title, subtitle and a WebView that shows the
 * release note wrapped in a styled HTML page; links tapped in the note go through handleHttpUrl.
 * handleUserAction, reached from the back key, saves each choice in the "application_update"
 * preferences before it opens a market or web page or closes the screen.
 */
package org.valrito.applicationupdate;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.valrito.noorreader.R;

import unnamed.FontCache;
import unnamed.HtmlFormatter;
import unnamed.UpdateButtonClickListener;

public class UpdateActivity extends AppCompatActivity {

    /**
     * A single listener instance is attached to the accept, later and ignore buttons and is
     * constructed with this activity.
     */
    public UpdateButtonClickListener buttonClickListener = new UpdateButtonClickListener(this);

    /**
     * Decoded in onCreate from the "app_version" extra; handleUserAction and onBackPressed read
     * it, so they rely on onCreate having run with that extra present.
     */
    public UpdateInfo updateInfo;

    public TextView titleView;
    public TextView subtitleView;
    public WebView webView;
    public Button acceptButton;
    public Button laterButton;
    public Button ignoreButton;

    /**
     * Null when start was given no market, because the extra is then never put and
     * getSerializableExtra returns null.
     */
    public Market market;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be decoded with the same Gson that start used to encode it, so field names and the
        // date format match.
        updateInfo = UpdateClient.getGson().fromJson(getIntent().getStringExtra("app_version"), UpdateInfo.class);
        market = (Market) getIntent().getSerializableExtra("market");
        setContentView(R.layout.activity_update);

        ImageView appIcon = findViewById(R.id.img_appIcon);
        // A failure to load the icon is swallowed, leaving the image view unchanged.
        try {
            appIcon.setImageDrawable(getPackageManager().getApplicationIcon(getApplicationInfo()));
        } catch (Exception ex) {
            // do nothing
        }
        titleView = findViewById(R.id.txt_title);
        titleView.setTypeface(FontCache.getInstance().getTypeface(this, "assets://fonts/IranSans.ttf"));
        ApplicationInfo applicationInfo = getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // labelRes is 0 when the app label is a literal string rather than a resource, so the
        // literal nonLocalizedLabel is used instead of getString.
        String applicationName = labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(labelRes);
        titleView.setText(getString(R.string.application_update, applicationName));
        subtitleView = findViewById(R.id.txt_subtitle);
        subtitleView.setTypeface(FontCache.getInstance().getTypeface(this, "assets://fonts/IranSansLight.ttf"));
        // Mandatory and optional updates use different message strings, each formatted with the
        // update's name.
        subtitleView.setText(updateInfo.isForceUpdate() ?
                getString(R.string.message_new_mandatory_update, updateInfo.getName()) :
                getString(R.string.message_new_update, updateInfo.getName()));
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Sends link taps to webViewClient instead of letting the WebView load them unchecked.
        webView.setWebViewClient(webViewClient);

        acceptButton = findViewById(R.id.btn_accept);
        laterButton = findViewById(R.id.btn_later);
        ignoreButton = findViewById(R.id.btn_ignore);

        acceptButton.setTypeface(FontCache.getInstance().getTypeface(this, "assets://fonts/IranSansLight.ttf"));
        laterButton.setTypeface(FontCache.getInstance().getTypeface(this, "assets://fonts/IranSansLight.ttf"));
        ignoreButton.setTypeface(FontCache.getInstance().getTypeface(this, "assets://fonts/IranSansLight.ttf"));

        // A forced update cannot be postponed, so only ignore is offered; an optional one shows
        // later and hides ignore.
        if (updateInfo.isForceUpdate()) {
            laterButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.VISIBLE);
        } else {
            laterButton.setVisibility(View.VISIBLE);
            ignoreButton.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(buttonClickListener);
        ignoreButton.setOnClickListener(buttonClickListener);
        laterButton.setOnClickListener(buttonClickListener);
        webView.setHorizontalScrollBarEnabled(false);

        StringBuilder builder = new StringBuilder();
        // A fixed stylesheet whose font URL points into the app's asset folder; the formatted
        // release note is placed in the body after it.
        builder.append("<html><head>" + "    <style>" + "        @font-face {" +
                "            font-family: 'default';" + "            src: url('file:///android_asset/" +
                "fonts/iran_sans_light.ttf')" + "        }" + "        body {" +
                "            text-align: justify;" + "            font-family: 'default';" +
                "            font-size: 11pt;" + "            color: #222222;" +
                "            margin-left: 24px;" + "            margin-right: 24px;" +
                "            margin-top: 20px;" + "            margin-bottom: 16px;" +
                "            line-height: 1.7;" + "        }" + "        .h1 {" +
                "            font-size: 14pt;" + "            font-weight: bold;" +
                "            color: #333333;" + "            width: 100%;" +
                "            display:inline-block;" + "            background-color: #eaeaea;" +
                "        }" + "        .h2 {" + "            font-size: 13pt;" +
                "            font-weight: bold;" + "            color: #0099cc;" +
                "        }" + "        .h3 {" + "            font-size: 12pt;" +
                "            font-weight: bold;" + "        }" + "        .h4 {" +
                "            font-size: 11pt;" + "            font-weight: bold;" +
                "        }" + "        ul {" + "            margin-right: 12px;" +
                "            padding-right: 12px;" + "        }" + "        ol {" +
                "            margin-right: 12px;" + "            padding-right: 12px;" +
                "        }" + "    </style>" + "</head><body>");
        // With no "releaseNote" key in the JSON, the UpdateInfo default of an empty string
        // applies, leaving the body empty.
        builder.append(HtmlFormatter.format(updateInfo.getReleaseNote()));
        builder.append("</body></html>");
        webView.loadDataWithBaseURL("file:///android_asset/", builder.toString(), "text/html", "UTF-8", null);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Both overloads are needed because newer WebViews call the request variant and older ones
     * call the string variant. Each returns true once handleHttpUrl has taken an http or https
     * link, so the WebView does not load it itself. Any other link falls back to the default
     * handling.
     */
    public WebViewClient webViewClient = new WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleHttpUrl(UpdateActivity.this, request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleHttpUrl(UpdateActivity.this, Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
        }
    };

    // Opens http and https links outside of the release note view.
    public static boolean handleHttpUrl(UpdateActivity activity, Uri uri) {
        // Any scheme other than http or https returns false, leaving the link to the WebView's
        // default handling.
        String scheme = uri.getScheme();
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            try {
                // If no app can open the link, the error is only logged; the method still returns
                // true, so the WebView does not load the link in place.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        return false;
    }

    /**
     * The market extra is added only when it is non-null, so onCreate reads null for a missing
     * market.
     */
    public static void start(Activity contextActivity, UpdateInfo updateInfo, Market market) {
        Intent intent = new Intent(contextActivity, UpdateActivity.class)
                .putExtra("app_version", UpdateClient.getGson().toJson(updateInfo))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (market != null) {
            intent.putExtra("market", market);
        }

        contextActivity.startActivity(intent);
    }

    public final void handleUserAction(ApplicationUpdate.UserAction.Action action) {
        ApplicationUpdate update = ApplicationUpdate.getInstance();
        UpdateInfo info = updateInfo;
        // The ApplicationUpdate singleton's preferences are opened here when they have not been
        // set yet, so the record below always has somewhere to go.
        if (update.preferences == null) {
            update.preferences = getSharedPreferences("application_update", MODE_PRIVATE);
        }
        // Every action is first saved as "last_user_action", holding the action, the version code
        // and the current time as JSON. commit writes synchronously, so the record is stored
        // before finish or finishAffinity runs below.
        update.preferences.edit()
                .putString("last_user_action", UpdateClient.getGson().toJson(
                        new ApplicationUpdate.UserAction(action, info.getVersionCode(), Calendar.getInstance().getTime())))
                .commit();
        switch (action) {
            case ACCEPT:
                // getMarkets returns an empty list rather than null, so an update with no markets
                // leaves this list empty.
                ArrayList<Market> markets = new ArrayList<>();
                if (updateInfo.getMarkets() != null) {
                    for (UpdateInfo.MarketEntry marketEntry : updateInfo.getMarkets()) {
                        markets.add(marketEntry.getMarket());
                    }
                }

                // The launching market is opened directly only when it is BAZAAR, is listed for
                // this update and is available on the device. Otherwise every listed market is
                // passed on together; with none listed, the download page, or failing that the
                // website, goes to Market.openWebPage. ACCEPT never finishes this activity, and
                // when both URLs are empty nothing opens.
                if (market == Market.BAZAAR && markets.contains(market) && market.isAvailable(this)) {
                    market.openApplicationPage(this);
                } else if (!markets.isEmpty()) {
                    Market.openApplicationPage(this, markets);
                } else {
                    String targetUrl;
                    if (!TextUtils.isEmpty(updateInfo.getDownloadPage())) {
                        targetUrl = updateInfo.getDownloadPage();
                    } else {
                        targetUrl = updateInfo.getWebsite();
                    }

                    if (!TextUtils.isEmpty(targetUrl)) {
                        Market.openWebPage(this, targetUrl);
                    }
                }
                break;
            case LATER:
                finish();
                break;
            // For a forced update, IGNORE calls finishAffinity, which finishes this activity and
            // those below it in the task with the same affinity; an optional update just finishes
            // this screen.
            case IGNORE:
                if (updateInfo.isForceUpdate()) {
                    finishAffinity();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back never just closes the screen: it records IGNORE for a forced update and LATER
        // otherwise, with the same effects as those buttons.
        if (updateInfo.isForceUpdate()) {
            handleUserAction(ApplicationUpdate.UserAction.Action.IGNORE);
        } else {
            handleUserAction(ApplicationUpdate.UserAction.Action.LATER);
        }
    }
}
