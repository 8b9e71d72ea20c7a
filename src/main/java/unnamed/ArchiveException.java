package unnamed;

/**
 * A book archive could not be read or unpacked: its data is not what it should be.
 */
public class ArchiveException extends InvalidDataException {

    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
