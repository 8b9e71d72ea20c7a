package unnamed;

/**
 * Data that came in could not be read as what it should be.
 */
public final class DataParseException extends Exception {
}
