package unnamed;

/**
 * The support client's id. The published app's value is not part of this source; the stand-in
 * server in stubs/ accepts any.
 */
public final class ApiConstants {
    public static final String CLIENT_ID = "";
}
