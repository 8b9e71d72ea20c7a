package unnamed;

/**
 * A titled part of a document.
 */
public interface Section {

    String getTitle();
}
