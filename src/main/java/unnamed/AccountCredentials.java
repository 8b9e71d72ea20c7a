package unnamed;

/**
 * The account (OpenID) client's id and secret. The published app's values are not part of this
 * source; the id is this app's own name, and the stand-in server in stubs/ accepts any secret.
 */
public final class AccountCredentials {
    public static final String clientId = "noorreader";
    public static final String clientSecret = "";
}
