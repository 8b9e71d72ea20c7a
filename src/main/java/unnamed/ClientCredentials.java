package unnamed;

/**
 * The store client's id and secret. The published app's values are not part of this source; the
 * stand-in servers in stubs/ accept any.
 */
public final class ClientCredentials {
    public static final String CLIENT_ID = "";
    public static final String CLIENT_SECRET = "";
}
