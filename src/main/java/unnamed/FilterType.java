package unnamed;

/**
 * What a FilterRule tests.
 */
public enum FilterType {
    /** The kind of entry: file or folder. */
    FILE
}
