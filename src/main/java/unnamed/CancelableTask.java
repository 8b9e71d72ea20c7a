/*
 * A Cancellable2 that can also report its CancellationException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancelableTask extends Cancellable2 {
    CancellationException getCancellationException();
}
