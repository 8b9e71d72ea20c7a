package unnamed;

/**
 * A document could not be copied from or into its serialized form.
 */
public final class DocumentException extends Exception {

    public DocumentException(Throwable cause) {
        super(cause);
    }
}
