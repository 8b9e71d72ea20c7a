package unnamed;

/**
 * Appends a name and a suffix to a path prefix.
 */
public final class PathJoiner {
    public static String concat(StringBuilder prefix, String name, String suffix) {
        return prefix.append(name).append(suffix).toString();
    }
}
