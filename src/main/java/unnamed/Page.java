package unnamed;

/**
 * A printed page of a document.
 */
public interface Page {

    /** The page's number as printed. */
    String getNumber();

    /** The section the page starts in. */
    Section getTopmostSection();
}
