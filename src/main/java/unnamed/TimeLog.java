package unnamed;

/**
 * The time sync's log switch.
 */
public final class TimeLog {
    public static boolean enabled = true;
}
