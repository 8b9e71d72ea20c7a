/*
 * Handles the token step of authentication. On success it sends the access token to the user-info
 * endpoint, with a null token sent as an empty string, and FetchUserInfoCallback continues from
 * there. On failure it ends the activity with the message.
 */
package org.valrito.account;

import com.google.common.base.Strings;

import net.openid.appauth.TokenResponse;

import unnamed.AuthCallback;
import unnamed.FetchUserInfoCallback;

public final class AuthenticateCallback implements AuthCallback {

    public final AuthenticateActivity activity;

    public AuthenticateCallback(AuthenticateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        TokenResponse tokenResponse = (TokenResponse) data;
        INoorService.getApi().getUserInfo(Strings.nullToEmpty(tokenResponse.accessToken))
                .enqueue(new FetchUserInfoCallback(this, tokenResponse));
    }

    @Override
    public void onFailure(String message) {
        activity.finishWithError(message);
    }
}
