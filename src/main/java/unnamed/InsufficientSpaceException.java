package unnamed;

import java.io.IOException;

/**
 * The storage has too little free space for a book.
 */
public final class InsufficientSpaceException extends IOException {
    public InsufficientSpaceException() {
        super("not enough free space");
    }

    public InsufficientSpaceException(String message) {
        super(message);
    }
}
