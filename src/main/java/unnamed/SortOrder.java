package unnamed;

/**
 * Orders of the library's series and documents.
 */
public enum SortOrder {
    TITLE, AUTHOR, RATE, READ_DATE, DOWNLOAD_DATE
}
