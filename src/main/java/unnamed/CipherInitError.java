package unnamed;

/**
 * Unchecked exception; callers need not declare or catch it.
 */
public final class CipherInitError extends RuntimeException {
    public CipherInitError() {
        throw new RuntimeException("Stub!");
    }

    public CipherInitError(int i) {
        throw new RuntimeException("Stub!");
    }
}
