package unnamed;

/**
 * String helpers: concatenation of any values, and the null-safe checks of StringChecks.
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

    public static boolean isEmpty(CharSequence s) {
        return StringChecks.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return StringChecks.isNotEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return StringChecks.isNullOrEmpty(s);
    }
}
