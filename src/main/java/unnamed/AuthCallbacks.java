/*
 * Handles the result of fetching the authorization service configuration for an authentication
 * screen. On failure it finishes the host with an error message. On success it stores the
 * configuration on the host and builds an authorization request for both a code and an ID token.
 * It can add an account hint to the request, then loads the request URL in the host's WebView. The
 * host is kept as a plain Object and cast when the callback runs, so it must be an
 * AuthenticateActivity.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.valrito.account.AuthenticateActivity;
import org.valrito.noorreader.R;

/**
 * Receives the discovered service configuration for AuthenticateActivity and loads the
 * authorization page into its WebView.
 */
public final class AuthCallbacks implements
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback {

    public AuthCallbacks(Object host) {
        this.host = host;
    }

    @Override
    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration configuration, AuthorizationException ex) {
        // This cast throws ClassCastException if the constructor was given anything other than an
        // AuthenticateActivity.
        AuthenticateActivity host = (AuthenticateActivity) this.host;

        if (ex != null) {
            // A network failure is matched against the library's NETWORK_ERROR constant and shown
            // as a localized message; any other error shows its own message.
            host.finishWithError(AuthorizationException.GeneralErrors.NETWORK_ERROR.equals(ex) ?
                    host.getString(R.string.message_network_unavailable) :
                    ex.getMessage()
            );
        } else {
            // The configuration is stored on the host before the WebView is loaded, so the host
            // already holds it when the redirect comes back.
            host.authService = configuration;

            // Generate the authorization request
            String clientId = host.clientId;
            String scope = host.scope;
            final Uri redirectUri = Uri.parse(host.redirectUri);
            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                    configuration,
                    clientId,
                    scope,
                    redirectUri
            );
            builder.setScope(scope);
            // Request both an authorization code and an ID token
            builder.setResponseType("code id_token");

            Uri r = builder.build().toUri();
            // With a non-empty account name, the name's bytes are Base64-encoded and added as an
            // acr_values query parameter of the form "username_base64:<encoded>". With a null or
            // empty name, the plain request URI is used unchanged.
            if (!TextUtils.isEmpty(host.authAccount)) {
                r = r.buildUpon()
                        .appendQueryParameter("acr_values", "username_base64:" + Base64.encodeToString(host.authAccount.getBytes(), android.util.Base64.DEFAULT))
                        .build();
            }
            host.webView.loadUrl(
                    r.toString()
            );
        }
    }

    public final Object host;
}
