package unnamed;

/**
 * A book archive could not be read or unpacked.
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
