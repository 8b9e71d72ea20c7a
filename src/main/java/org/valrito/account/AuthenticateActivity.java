/*
 * Runs an OAuth authorization-code sign-in inside an embedded WebView for an account-authenticator
 * activity. onCreate reads the client settings from the launching intent, builds the WebView,
 * clears all cookies and then requests the OpenID discovery document, handing this activity to
 * AuthCallbacks. When the WebView is about to open a URL whose scheme appears in redirectUri, the
 * code is read from that URL and TokenExchangeTask posts it with the client secret to the token
 * endpoint off the main thread, reporting to an AuthenticateCallback. The token request is built
 * from authService, so it must be set before that redirect arrives.
 */
package org.valrito.account;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthCallback;
import unnamed.AuthCallbacks;
import unnamed.LoadingLayout;
import unnamed.LoginWebChromeClient;
import unnamed.ToastHelper;

public class AuthenticateActivity extends AccountAuthenticatorActivity {

    /**
     * Same value as Activity.RESULT_CANCELED, so callers see any exit through this activity as a
     * cancellation.
     */
    public static final int NO_RESULT = 0;

    public AccountManager accountManager;
    public String clientId;
    public String clientSecret;
    public String authType;
    /**
     * Built in onCreate from authType and compared against the scheme of each URL the WebView is
     * about to open.
     */
    public String redirectUri;
    public String scope;
    public String authAccount;

    /**
     * Supplies the token endpoint for TokenExchangeTask; nothing in this class assigns it, and it
     * stays null until it is set from outside.
     */
    public AuthorizationServiceConfiguration authService;

    public LoadingLayout contentLayout;
    public WebView webView;
    public WebViewCallback webViewCallback = new WebViewCallback();

    @Override
    public final void onBackPressed() {
        // Back first walks the WebView's own history; the activity closes only when no earlier
        // page is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(NO_RESULT);
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountManager = AccountManager.get(getBaseContext());

        // getStringExtra returns null for any extra the caller did not send, and these fields keep
        // that null.
        clientId = getIntent().getStringExtra("clientId");
        clientSecret = getIntent().getStringExtra("clientSecret");
        authType = getIntent().getStringExtra("authType");
        scope = getIntent().getStringExtra("scope");
        authAccount = getIntent().getStringExtra("authAccount");

        redirectUri = "nooraccount://" + authType;

        getIntent().getIntExtra("request", 1);

        contentLayout = new LoadingLayout(this);
        webView = new WebView(this);
        contentLayout.setContentView(webView);
        setContentView(contentLayout);

        // The loading view stays up until onPageFinished swaps in the WebView 250 ms after a page
        // completes.
        contentLayout.showLoading();

        WebSettings webSettings = webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Clearing the cache and disabling it makes every sign-in page load fresh from the
        // network.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewCallback);
        webView.setWebChromeClient(new LoginWebChromeClient());
        // On Lollipop and later, removeAllCookies works asynchronously, so discovery starts only
        // from its callback, after cookies from any earlier session are gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    fetchDiscoveryDocument();
                }
            });
        } else {
            // Older releases need a CookieSyncManager instance before cookies are cleared; that
            // removal is synchronous, so discovery can start directly.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            fetchDiscoveryDocument();
        }
    }

    /**
     * Sends the error bundle both to the account-authenticator response and as the activity result
     * with code 0, then shows the message and closes.
     */
    public final void finishWithError(String message) {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "org.valrito.inoor");
        intent.putExtra("authType", authType);
        intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, message);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(NO_RESULT, intent);

        ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, this, message).show();

        finish();
    }

    public final void fetchDiscoveryDocument() {
        Uri openIdConnectDiscoveryUri = Uri.parse(StoreService.serverUrl("https://accounts.reader-app.example/core/.well-known/openid-configuration"));
        // AuthCallbacks receives this activity and the outcome of the asynchronous discovery
        // fetch.
        AuthCallbacks callbacks = new AuthCallbacks(this);
        AuthorizationServiceConfiguration.fetchFromUrl(openIdConnectDiscoveryUri, callbacks);
    }

    private class WebViewCallback extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            contentLayout.showLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            // Maps the primary SSL error to a user message; NOTYETVALID and INVALID share one
            // text, and unknown codes fall back to the untrusted text.
            int message;
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    message = R.string.message_ssl_error_date_invalid;
                    break;
                case SslError.SSL_EXPIRED:
                    message = R.string.message_ssl_error_date_expired;
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = R.string.message_ssl_error_date_idmismatch;
                    break;
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_INVALID:
                    message = R.string.message_ssl_error_invalid;
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = R.string.message_ssl_error_untrusted;
                    break;
                default:
                    message = R.string.message_ssl_error_untrusted;
            }

            // Tell the user about the certificate error and do not load the page.
            ToastHelper.getInstance().makeToast(Toast.LENGTH_LONG, AuthenticateActivity.this, getString(message)).show();
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final String modifiedUrl = url.replace("#", "?");
            final Uri newUri = Uri.parse(modifiedUrl);
            if (redirectUri.contains(newUri.getScheme())) {
                // Redirect back to the app: exchange the authorization code for tokens.
                String codeChallenge = newUri.getQueryParameter("code_challenge");
                String code = newUri.getQueryParameter("code");
                TokenExchangeTask task;

                contentLayout.showLoading();
                AuthorizationServiceConfiguration service = authService;
                String id = clientId;
                Map<String, String> additionalParams = new LinkedHashMap<>();
                Uri redirect = Uri.parse(redirectUri);
                // The redirect's code_challenge parameter is passed as the code verifier, together
                // with the code, scope and the same redirect URI.
                TokenRequest request = new TokenRequest.Builder(service, id)
                        .setGrantType("authorization_code")
                        .setRedirectUri(redirect)
                        .setScope(scope)
                        .setCodeVerifier(codeChallenge)
                        .setAuthorizationCode(code)
                        .setAdditionalParameters(additionalParams)
                        .build();
                task = new TokenExchangeTask(AuthenticateActivity.this, request);

                // The callback is attached before execute so that onPostExecute, which only
                // reports when a callback is set, has a target.
                task.callback = new AuthenticateCallback(AuthenticateActivity.this);
                task.execute();
                // Returning true stops the WebView from trying to load the custom-scheme URL
                // itself.
                return true;
            } else {
                // The default handler returns false, so the WebView goes on loading the URL it was
                // given, not modifiedUrl.
                return super.shouldOverrideUrlLoading(view, modifiedUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // After 250 ms the page is revealed and scrolled to the top; if the finished page is
            // the redirect, loading is shown again while the token exchange runs.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.showContent();
                    webView.scrollTo(0, 0);
                    Uri newUri = Uri.parse(url);
                    if (redirectUri.contains(newUri.getScheme())) {
                        contentLayout.showLoading();
                    }
                }
            }, 250);
        }
    }

    /**
     * An inner class, so doInBackground can read the enclosing activity's clientSecret; the
     * constructor leaves callback unset.
     */
    public final class TokenExchangeTask extends AsyncTask<Void, Void, TokenResponse> {
        public TokenRequest request;
        public Context context;
        public AuthCallback callback;

        public TokenExchangeTask(AuthenticateActivity authenticateActivity, TokenRequest request) {
            this.context = authenticateActivity;
            this.request = request;
        }

        /**
         * Adds a JSON Accept header only when none is already present on the connection.
         */
        private void setAcceptHeader(HttpURLConnection conn) {
            if (TextUtils.isEmpty(conn.getRequestProperty("Accept"))) {
                conn.setRequestProperty("Accept", "application/json");
            }
        }

        @Override
        protected TokenResponse doInBackground(Void... voids) {

            String jsonString = request.jsonSerializeString();

            TokenResponse response = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                conn = DefaultConnectionBuilder.INSTANCE.openConnection(request.configuration.tokenEndpoint);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                setAcceptHeader(conn);

                conn.setDoOutput(true);

                // ClientSecretPost adds the client id and secret as form fields; putAll replaces
                // any request parameter with the same name.
                ClientSecretPost clientAuth = new ClientSecretPost(clientSecret);
                Map<String, String> params = request.getRequestParameters();
                params.putAll(clientAuth.getRequestParameters(request.clientId));

                String s = UriUtil.formUrlEncode(params);
                // The form-encoded string is ASCII, so its character count equals the byte count
                // sent.
                conn.setRequestProperty("Content-Length", String.valueOf(s.length()));
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                try {
                    wr.write(s);

                    wr.flush();
                } finally {
                    wr.close();
                }

                // A status from 200 to 299 reads the normal body; any other status reads the error
                // stream, which can be null and then yields null.
                if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 300) {
                    is = conn.getInputStream();
                } else {
                    is = conn.getErrorStream();
                }
                if (is == null)
                    return null;

                String body = IOUtils.toString(is, "UTF-8");
                JSONObject json = new JSONObject(body);
                // A JSON body with an "error" key is treated as failure and returns null.
                if(json.has("error"))
                    return null;
                TokenResponse.Builder builder = new TokenResponse.Builder(request);
                builder.fromResponseJson(json);
                return builder.build();
            } catch (IOException e) {
                Logger.getInstance().log(Log.DEBUG, e, "Failed to complete exchange request");

            } catch (JSONException e) {
                Logger.getInstance().log(Log.DEBUG, e, "Failed to complete exchange request");

            } finally {
                // Runs on every path, including the early returns, so the stream and connection
                // are always released.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioEx) {
                        // ignore
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(TokenResponse tokenResponse) {
            if (callback != null) {
                // A null result, from any failure above, becomes the generic unsuccessful-login
                // message.
                if (tokenResponse != null) {
                    callback.onSuccess(tokenResponse);
                } else {
                    callback.onFailure(context.getString(R.string.message_login_unsuccessful));
                }
            }
        }
    }
}
