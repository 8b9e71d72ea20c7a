package unnamed;

/**
 * Supplies a value.
 */
public interface ValueProvider<T> {
    /**
     * Returns Object rather than T, so callers must cast.
     */
    Object get();
}
