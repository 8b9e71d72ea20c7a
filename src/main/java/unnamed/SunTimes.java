/*
 * Computes today's sunrise and sunset as epoch milliseconds for a latitude and longitude in
 * degrees, and whether nowMillis falls in day or night. Results go into the instance fields; when
 * the sun neither rises nor sets, both times are -1 and only sunState is meaningful.
 */
package unnamed;

public final class SunTimes {

    public static SunTimes instance;

    public static final int SUN_STATE_DAY = 0;
    public static final int SUN_STATE_NIGHT = 1;

    public long sunriseMillis;
    public long sunsetMillis;
    public int sunState;

    public final void computeTimes(long nowMillis, double latitude, double longitude) {

        long DAY_MILLIS = 24 * 3600 * 1000;
        long JULIAN_OFFSET_MILLIS = 946728000000L;
        // days since 2000-01-01 12:00 UTC
        long millis = nowMillis - JULIAN_OFFSET_MILLIS;
        // Fractional days; for example, nowMillis exactly one day after the offset gives d = 1.0.
        float d = (float) millis / DAY_MILLIS;

        // mean anomaly
        float M = 6.24006f + 0.01720197f * d;

        // equation of center
        double C = Math.sin(M) * 0.03341960161924362;

        // ecliptic longitude
        double L = Math.sin(3 * M) * 5.236000106378924e-06 + (Math.sin(2 * M) * 0.00034906598739326 + (C + M)) + 1.796593063 + Math.PI;

        // solar transit
        double Jnoon = Math.sin(2 * L) * -0.0069 + (Math.sin(M) * 0.0053 + (Math.round(d - 0.0009f - (-longitude / 360)) + 0.0009f + (-longitude / 360)));

        // declination of sun
        double t = Math.sin(L);
        t *= Math.sin(0.4092797040939331);
        t = Math.asin(t);
        double dec = t;

        // hour angle
        double latRad = latitude * 0.01745329238474369;
        t = Math.sin(-0.10471975803375244) - Math.sin(latRad) * Math.sin(dec);
        t /= Math.cos(latRad) * Math.cos(dec);
        double w = Math.acos(t);

        // A cosine of 1 or more means the sun never reaches the rise threshold that day, so it
        // counts as night; -1 or less means it never drops below, so it counts as day. In those
        // cases w from acos is NaN or meaningless and goes unused.
        if (t >= 1) {
            sunState = SUN_STATE_NIGHT;
            sunsetMillis = -1;
            sunriseMillis = -1;
            return;
        }
        if (t <= -1) {
            sunState = SUN_STATE_DAY;
            sunsetMillis = -1;
            sunriseMillis = -1;
            return;
        }

        // Converts the hour angle from radians to a fraction of a day; for example, w = π/2 gives
        // 0.25, placing sunrise and sunset six hours either side of Jnoon.
        w = (float) (w / (Math.PI * 2.0f));
        sunsetMillis = Math.round((Jnoon + w) * DAY_MILLIS) + JULIAN_OFFSET_MILLIS;
        sunriseMillis = Math.round((Jnoon - w) * DAY_MILLIS) + JULIAN_OFFSET_MILLIS;
        // Only times strictly between sunrise and sunset count as day; before sunrise and after
        // sunset count as night.
        if (sunriseMillis < nowMillis && sunsetMillis > nowMillis) {
            sunState = SUN_STATE_DAY;
        } else {
            sunState = SUN_STATE_NIGHT;
        }
    }
}
