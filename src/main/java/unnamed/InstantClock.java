/*
 * Clock that captures one Instant at construction; nanoTime always returns that fixed moment as
 * nanoseconds since the epoch, never advancing.
 */
package unnamed;

import java.time.Instant;

public final class InstantClock extends Clock {
    public final Instant start;

    public InstantClock() {
        Instant now = Instant.now();
        start = now;
    }

    @Override
    public final long nanoTime() {
        return (start.getEpochSecond() * 1000000000L) + start.getNano();
    }
}
