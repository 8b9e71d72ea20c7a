package unnamed;

/**
 * Data that came in could not be read as what it should be.
 */
public class InvalidDataException extends Exception {

    public InvalidDataException() {
    }

    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
