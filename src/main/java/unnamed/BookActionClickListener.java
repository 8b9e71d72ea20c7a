/*
 * Handles a tap on a book in the shelf quick-action popup by picking one of three actions from the
 * book's state. If the file is ready, the book opens; if a download is active, it is cancelled;
 * otherwise a download starts in the format detected from the popup's book.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookService;

public final class BookActionClickListener implements View.OnClickListener {
    public final String bookId;
    public final ShelfQuickActionPopup dialog;

    public BookActionClickListener(ShelfQuickActionPopup dialog, String bookId) {
        this.dialog = dialog;
        this.bookId = bookId;
    }

    @Override
    public final void onClick(View v) {
        BookService bookService = ReaderApp.getBookService();
        BookContext bookContext = bookService.getBookContext(bookId);

        if (bookContext.isFileReady()) {
            // Only the open path dismisses the popup; cancelling or starting a download leaves it
            // shown.
            new BookViewLauncher(bookId).launch(dialog.context);
            dialog.dismiss();
        } else if (bookContext.state != null && bookContext.state.isActive()) {
            bookContext.state.cancel();
        } else {
            bookContext.startDownload(dialog.book.detectDocFormat());
        }

    }
}
