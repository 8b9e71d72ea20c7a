package unnamed;

/**
 * Builds the Authorization header value for an OAuth access token.
 */
public final class AuthorizationHeader {
    public static String create(String accessToken) {
        return "Bearer " + accessToken;
    }
}
