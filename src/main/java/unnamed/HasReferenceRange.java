package unnamed;

/**
 * A note that points back at the place in the text that refers to it.
 */
public interface HasReferenceRange {

    /** The range of the reference, or null. */
    Range getReferenceRange();
}
