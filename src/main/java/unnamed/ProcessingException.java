/*
 * Exception derived from BaseException, with or without a detail message.
 */
package unnamed;

public final class ProcessingException extends BaseException {
    public ProcessingException() {
        super();
    }

    public ProcessingException(String detail) {
        super(detail);
    }
}
