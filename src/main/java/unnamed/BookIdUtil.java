package unnamed;

import java.util.List;

import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * Ids of the documents (volumes) of a library book.
 */
public final class BookIdUtil {

    private BookIdUtil() {
    }

    /** The id of the book's document of the given serial number (1 for the first); null for none. */
    public static String getBookId(Book book, int serialNo) {
        List<DocumentInfo> documents = SQLiteLibraryService.getInstance().getDocumentsInfo(book.getId());
        for (DocumentInfo document : documents)
            if (document.getSerialNo() == serialNo)
                return document.getId();
        return documents.size() >= serialNo && serialNo > 0 ? documents.get(serialNo - 1).getId() : null;
    }
}
