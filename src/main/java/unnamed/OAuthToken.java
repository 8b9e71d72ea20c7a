/*
 * Token bean whose fields carry Gson names, filled from an AppAuth TokenResponse by copyFrom; it
 * exposes only the access and refresh tokens. copyFrom turns the absolute expiry in milliseconds
 * into whole seconds left, e.g. 90,500 ms ahead gives 90.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import net.openid.appauth.TokenResponse;

public final class OAuthToken {

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Null when AppAuth had no expiry; negative if the expiry had already passed at copy time.
     */
    @SerializedName("expires_in")
    private Long expiresIn;

    public static OAuthToken copyFrom(TokenResponse tokenResponse) {

        OAuthToken bean = new OAuthToken();

        bean.tokenType = tokenResponse.tokenType;
        bean.accessToken = tokenResponse.accessToken;
        bean.refreshToken = tokenResponse.refreshToken;
        // AppAuth keeps the expiry as a point in time; expires_in counts seconds from now.
        bean.expiresIn = tokenResponse.accessTokenExpirationTime == null ? null
                : (tokenResponse.accessTokenExpirationTime - System.currentTimeMillis()) / 1000;

        return bean;

    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

}
