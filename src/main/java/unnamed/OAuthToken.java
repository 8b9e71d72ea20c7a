package unnamed;

public final class OAuthToken {

    @JsonName(value = "token_type")
    private String tokenType;

    @JsonName(value = "access_token")
    private String accessToken;

    @JsonName(value = "refresh_token")
    private String refreshToken;

    @JsonName(value = "expires_in")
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
