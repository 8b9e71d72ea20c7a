package unnamed;

import android.app.Activity;

import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * Opens a library book in the reader, at the document last read or else the first, through
 * DocumentOpener: its access check, the reader the settings choose and the page last read.
 */
public class BookOpener {

    private final Activity activity;
    private final Book book;

    public BookOpener(Activity activity, Book book) {
        this.activity = activity;
        this.book = book;
    }

    public void open() {
        DocumentInfo document = SQLiteLibraryService.getInstance().getLastReadDocument(book);
        if (document != null)
            openDocument(document.getId());
    }

    /** Opens the given document when the reader may read it. */
    public void openDocument(String documentId) {
        new DocumentOpener(documentId).open(activity);
    }
}
