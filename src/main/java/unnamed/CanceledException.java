/*
 * Unchecked exception with a fixed message for a canceled operation.
 */
package unnamed;

public final class CanceledException extends RuntimeException {

    public CanceledException() {
        super("The operation has been canceled.");
    }

}
