package org.valrito.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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

    /**
     * The text form records keep dates in: sortable, to the second, e.g. 2014-03-21 09:30:00.
     */
    public static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** Reads a date written by format; null for null or unreadable text. */
    public static Date parse(String text) {
        if (text == null)
            return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now());
    }

    /** Now in the form of format. */
    public static String getCurrentTime() {
        return format(now());
    }
}
