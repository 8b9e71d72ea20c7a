/*
 * ListUpdater subtype holding an atomic counter that starts at -2.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class IdSequence<Identifiable extends Entity> extends ListUpdater<Identifiable> {
    public final AtomicLong counter = new AtomicLong(-2L);

}
