package unnamed;

/**
 * Ids of the documents (volumes) of a library book.
 */
public final class BookIdUtil {

    private BookIdUtil() {
    }

    /** The id of the book's document of the given serial number (1 for the first). */
    public static String getBookId(Book book, int serialNo) {
        return BookFiles.getSourceName(book.getId(), serialNo);
    }
}
