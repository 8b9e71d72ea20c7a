/*
 * Writes a signed duration in milliseconds into the shared static buffer as days, hours, minutes,
 * seconds and milliseconds, and returns how many leading chars hold the result; the next call
 * overwrites them. formatDuration splits the value into units and writeUnit emits each one as
 * digits plus a unit letter.
 */
package unnamed;

/**
 * Formats a duration given in milliseconds into a shared buffer, e.g. "+1d2h3m4s5ms".
 */
public final class DurationFormatter {

    public static final Object LOCK = new Object();

    /**
     * Cached output buffer.
     */
    public static char[] buffer = new char[24];

    /**
     * Example: 93784005 ms splits into 1 d and 7384 s, then 2 h and 184 s, then 3 m and 4 s, with
     * 5 ms left, giving +1d2h3m4s5ms and a return of 12.
     */
    public static int formatDuration(final long millis) {

        final char[] buf = buffer.length < 0 ? (buffer = new char[0]) : buffer;

        if (millis == 0) {
            // Zero is written as a bare 0 with no sign or unit.
            buf[0] = '0';
            return 1;
        }

        final int sign;
        final long millisAbs;
        if (millis > 0) {
            sign = '+';
            millisAbs = millis;
        } else {
            sign = '-';
            millisAbs = -millis;
        }

        /* Split milliseconds into seconds and milliseconds. */
        final int msPart, sec;
        {
            msPart = (int) (millisAbs % 1000);
            sec = (int) Math.floor(millisAbs / 1000);
        }

        final int days, secAfterDays;
        if (sec >= 86400) {
            days = sec / 86400;
            secAfterDays = sec - (days * 86400);
        } else {
            days = 0;
            secAfterDays = sec;
        }

        final int hours, secAfterHours;
        if (secAfterDays >= 3600) {
            hours = secAfterDays / 3600;
            secAfterHours = secAfterDays - (hours * 3600);
        } else {
            hours = 0;
            secAfterHours = secAfterDays;
        }

        final int mins, secs;
        if (secAfterHours >= 60) {
            mins = secAfterHours / 60;
            secs = secAfterHours - (mins * 60);
        } else {
            mins = 0;
            secs = secAfterHours;
        }

        int digitsRequired = 0;

        buf[0] = (char) sign;
        int p = 1; // pointer into buf, after sign

        // group is false until a unit has been written, so leading zero units are skipped but
        // later ones are kept: 4005 ms gives +4s5ms, while 86400000 ms gives +1d0h0m0s0ms.
        p = writeUnit(buf, days, 'd', p, (p != 1), digitsRequired);
        p = writeUnit(buf, hours, 'h', p, (p != 1), digitsRequired);
        p = writeUnit(buf, mins, 'm', p, (p != 1), digitsRequired);
        p = writeUnit(buf, secs, 's', p, (p != 1), digitsRequired);

        p = writeUnit(buf, msPart, 'm', p, true, digitsRequired /* 0 */);
        // The ms suffix is the m written by writeUnit plus this s.
        buf[p] = 's';
        p++;

        return p;
    }

    /**
     * Every call here passes digits 0, so no zero padding is forced and each value prints with
     * only the digits it needs.
     */
    public static int writeUnit(final char[] buf,
                                int v,
                                final char unit,
                                int p,
                                final boolean group,
                                int digits) {

        final int oldPosition = p;
        if (!group && v <= 0) {
            return oldPosition;
        }

        if ((group && digits >= 3) || v > 99) {
            final int d = v / 100;
            v -= d * 100;
            buf[(p++)] = (char) ('0' + d);
        }

        // Once a hundreds digit is written, the tens digit always follows, so 105 prints as 105
        // and not 15.
        if ((group && digits >= 2) || v > 9 || oldPosition != p) {
            final int d = v / 10;
            v -= d * 10;
            buf[(p++)] = (char) ('0' + d);
        }

        buf[(p++)] = (char) ('0' + v);
        buf[(p++)] = unit;

        return p;
    }

}
