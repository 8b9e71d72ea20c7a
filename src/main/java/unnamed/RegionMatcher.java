package unnamed;

/**
 * Compares a region of one string with the start of another.
 */
public final class RegionMatcher {

    private RegionMatcher() {
    }

    /**
     * True when the length characters of text from offset equal the first length characters of
     * other, ignoring case if asked.
     */
    public static boolean regionMatchesAt(int offset, int length, String text, String other, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, offset, other, 0, length);
    }
}
