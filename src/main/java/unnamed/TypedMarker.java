package unnamed;

/**
 * Marker interface.
 */
public interface TypedMarker<T> {
}
