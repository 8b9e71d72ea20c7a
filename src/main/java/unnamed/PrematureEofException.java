/*
 * A ParseException whose int constructor ignores its argument and sets a fixed message; the
 * no-argument one sets none.
 */
package unnamed;

import com.ximpleware.ParseException;

public final class PrematureEofException extends ParseException {

    public PrematureEofException() {
    }

    public PrematureEofException(int ignored) {
        super("permature EOF reached, XML document incomplete");
    }
}
