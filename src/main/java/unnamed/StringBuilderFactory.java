package unnamed;

/**
 * Starts string builders from a first piece of text.
 */
public final class StringBuilderFactory {

    private StringBuilderFactory() {
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(String.valueOf(start));
    }

    /**
     * Appends the suffix after a space, as in "title (pdf)".
     */
    public static String appendSuffix(String text, String suffix) {
        return create(text).append(' ').append(suffix).toString();
    }
}
