package org.valrito.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Dates the app stamps its records with.
 */
public final class DateTime {
    public static Date now() {
        return new Date();
    }

    /** Whole days from start to end (negative when end comes first). */
    public static long daysBetween(Date start, Date end) {
        return TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }
}
