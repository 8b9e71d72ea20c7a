package unnamed;

/**
 * How an ExtensionMatcher takes its suffixes.
 */
public enum MatchPolicy {
    /** A name ending in any one of them matches. */
    ANY
}
