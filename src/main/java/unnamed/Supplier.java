package unnamed;

/**
 * @param <T> Target type
 */
public interface Supplier<T> {
    /**
     * Returns a value of type T as defined by each implementation.
     */
    T get();
}
