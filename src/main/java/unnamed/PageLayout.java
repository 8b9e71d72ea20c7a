package unnamed;

/**
 * A run of a document's pages sharing one numbering.
 */
public interface PageLayout {
}
