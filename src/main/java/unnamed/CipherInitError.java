/*
 * Unchecked exception whose message carries the given numeric code in parentheses.
 */
package unnamed;

public final class CipherInitError extends RuntimeException {
    public CipherInitError(int code) {
        super("cipher could not be initialised (" + code + ")");
    }
}
