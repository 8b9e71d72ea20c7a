package unnamed;

/**
 * A book as the library lists it: a series of one or more documents (volumes) under one id.
 */
public interface Book extends Publication {

    /** The series id (NDSID). */
    String getId();

    /** How many documents the series has. */
    int getDocumentCount();
}
