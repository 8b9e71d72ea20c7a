/*
 * Application exception that takes a message, a message with a SecurityException cause, or a
 * wrapped exception.
 */
package unnamed;

public final class AppException extends BaseAppException {
    public AppException(String msg) {
        super(msg);
    }

    public AppException(String msg, SecurityException cause) {
        super(msg, cause);
    }

    public AppException(Exception cause) {
        super(cause);
    }
}
