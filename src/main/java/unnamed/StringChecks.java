package unnamed;

/**
 * Null-safe checks on strings and other character sequences.
 */
public final class StringChecks {

    private StringChecks() {
    }

    /**
     * True for null and for a sequence of length 0.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * True for null, empty, or only whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when s holds at least one character that is not whitespace.
     */
    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * Equality where two nulls are equal.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
