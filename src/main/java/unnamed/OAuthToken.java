package unnamed;

import com.google.gson.annotations.SerializedName;

public final class OAuthToken {

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private Long expiresIn;

    /**
     * Copies the four token fields from a TokenResponse, which must be non-null. Null fields are
     * copied as null; nothing is validated.
     */
    public static OAuthToken copyFrom(TokenResponse tokenResponse) {

        OAuthToken bean = new OAuthToken();

        bean.tokenType = tokenResponse.tokenType;
        bean.accessToken = tokenResponse.accessToken;
        bean.refreshToken = tokenResponse.refreshToken;
        bean.expiresIn = tokenResponse.expiresIn;

        return bean;

    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

}
