package unnamed;

/**
 * The kind of entry a FilterRule accepts.
 */
public enum FilterMode {
    DIRECTORY
}
