package unnamed;

/**
 * One item (paragraph-sized unit) of a document's text.
 */
public interface DocItem {

    /** The item's place in the document. */
    long getItemIndex();

    /** The item's stored XML. */
    String getItemContext();

    /** The whole item as a range of its story. */
    Range getRange();

    Section getParentSection();

    /** The next item of the same story, or null. */
    DocItem next();
}
