package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.android.material.search.SearchView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.valrito.account.AuthenticateActivity;
import org.valrito.noorreader.R;

/**
 * Each callback casts host to a different type: SearchView, HubOwner or AuthenticateActivity. An
 * instance therefore works only for the callback that matches its host; the others throw
 * ClassCastException.
 */
public final class AuthCallbacks implements
        PorterDuffUtils.OnInsetsListener,
        HubListener,
        AuthServiceConfig.Callback {

    public AuthCallbacks(Object host) {
        this.host = host;
    }

    @Override
    public SystemInsets onApplyInsets(View view, SystemInsets insets, PorterDuffUtils.Padding initialPadding) {
        SearchView searchView = (SearchView) host;
        boolean isRtl = PorterDuffUtils.isLayoutRtl(searchView.g);

        // In RTL, start and end swap so each inset is added to the matching physical side. For
        // example, RTL with start 8, end 16 and left inset 24 gives left padding 16+24=40 and
        // right padding 8.
        int initialStart = isRtl ? initialPadding.end : initialPadding.start;
        int initialEnd = isRtl ? initialPadding.start : initialPadding.end;

        // Apply the insets as padding on the view.
        searchView.g.setPadding(
                initialStart + insets.left(),
                initialPadding.top,
                initialEnd + insets.right(),
                initialPadding.bottom);

        return insets;
    }

    @Override
    public void handle(io.sentry.h hub) {
        HubOwner owner = (HubOwner) host;

        synchronized (hub.n) {
            if (hub.b == owner) {
                hub.a();
            }
        }
    }

    @Override
    public void startAuthorization(AuthServiceConfig configuration, AuthFailure ex) {
        AuthenticateActivity host = (AuthenticateActivity) this.host;

        // A network error is shown with the localized message, and any other failure with its own
        // message.
        if (ex != null) {
            host.finishWithError(AuthFailure.General.NETWORK_ERROR.equals(ex) ?
                    host.getString(R.string.message_network_unavailable) :
                    ex.getMessage()
            );
        } else {
            host.authService = configuration;

            // Generate the authorization request
            String clientId = host.clientId;
            String scope = host.scope;
            final Uri redirectUri = Uri.parse(host.redirectUri);
            AuthRequest.Builder builder = new AuthRequest.Builder(
                    configuration,
                    clientId,
                    scope,
                    redirectUri
            );
            String scopeVal = host.scope;
            // An empty or null scope sends no scope parameter. Otherwise it is split on runs of
            // spaces, so "openid  profile" becomes two entries before joining.
            if (TextUtils.isEmpty(scopeVal)) {
                builder.scope = null;
            } else {
                String[] scopes = scopeVal.split(" +");
                builder.scope = StringLists.join(
                        Arrays.asList(
                                scopes == null ? new String[0] : scopes
                        )
                );
            }
            // Request both an authorization code and an ID token
            Checks.checkNotEmpty("expected response type cannot be null or empty", "code id_token");
            builder.responseType = "code id_token";

            // The extra parameters are copied now and appended after all the standard ones.
            Map<String, String> additionalParams = Collections.unmodifiableMap(new HashMap<>(builder.additionalParameters));

            Uri uri = builder.configuration.authorizationEndpoint;

            Uri.Builder uriBuilder =
                    uri.buildUpon()
                            .appendQueryParameter(
                                    "redirect_uri",
                                    builder.redirectUri.toString())
                            .appendQueryParameter(
                                    "client_id",
                                    builder.clientId)
                            .appendQueryParameter(
                                    "response_type",
                                    builder.responseType);

            // state, nonce and scope are added only when they are non-null.
            UriParams.appendIfNotNull(uriBuilder,
                    "state", builder.state);
            UriParams.appendIfNotNull(uriBuilder,
                    "nonce", builder.nonce);
            UriParams.appendIfNotNull(uriBuilder,
                    "scope", builder.scope);

            // The challenge and its method are sent only when a code verifier is set.
            if (builder.codeVerifier != null) {
                uriBuilder
                        .appendQueryParameter(
                                "code_challenge",
                                builder.codeVerifierChallenge)
                        .appendQueryParameter(
                                "code_challenge_method",
                                builder.codeVerifierChallengeMethod);
            }

            for (Map.Entry<String, String> param : additionalParams.entrySet()) {
                uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
            }

            Uri r = uriBuilder.build();
            // The account is encoded with the platform default charset. Base64.DEFAULT adds a
            // trailing newline, so "ab" becomes "YWI=\n" before the URI encodes it.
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
