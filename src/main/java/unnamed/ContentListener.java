package unnamed;

/**
 * A listener of the library screen's content; nothing calls it.
 */
public interface ContentListener {
}
