package unnamed;

/**
 * Concatenation of any values into one string.
 */
public final class Strings {

    private Strings() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts)
            builder.append(part);
        return builder.toString();
    }
}
