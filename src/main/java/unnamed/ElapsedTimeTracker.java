/*
 * Shared tracker that turns a recorded start and end time into an elapsed span and adds it, in
 * nanoseconds, to a clock reading.
 */
package unnamed;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class ElapsedTimeTracker {
    public static ElapsedTimeTracker INSTANCE = new ElapsedTimeTracker();
    public Clock clock;
    public Long endTime;
    public Long startTime;
    public Boolean started = null;

    /**
     * Null without a clock or an elapsed span; otherwise clock.nanoTimestamp() plus elapsed
     * milliseconds times 1,000,000, so 3000 ms adds 3,000,000,000.
     */
    public final LongDate getDuration() {
        Clock clock = this.clock;
        if (clock == null) {
            return null;
        }
        Long elapsed = getElapsedMillis();
        if (elapsed == null) {
            return null;
        }
        return new LongDate(clock.nanoTimestamp() + (elapsed.longValue() * 1000000));
    }

    /**
     * Needs start, end and a non-null started flag; start 1000 and end 4000 give 3000, while any
     * span of 60000 or more gives null.
     */
    public final synchronized Long getElapsedMillis() {
        if (this.startTime != null) {
            if (this.endTime != null) {
                if (this.started == null) {
                    return null;
                }
                long longValue = this.endTime.longValue() - this.startTime.longValue();
                if (longValue >= 60000) {
                    return null;
                }
                return Long.valueOf(longValue);
            }
        }
        return null;
    }
}
