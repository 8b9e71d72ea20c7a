package unnamed;

import android.app.Activity;
import android.content.Intent;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * Opens a library book in the reader the settings choose (paged or continuous), at the document
 * last read or else the first, as the other screens open a document.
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
        if (!LoginChecker.canOpenBook(activity, documentId, true))
            return;
        Intent intent = new Intent(activity, Configuration.getInstance().getPageViewType()
                == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class);
        intent.putExtra("document_id", documentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
