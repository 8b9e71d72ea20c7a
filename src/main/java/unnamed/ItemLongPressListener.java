package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

/**
 * An item of a library book's menu, done to each of its documents through the book service:
 * download (or update) them again, or stop what they are doing.
 */
public class ItemLongPressListener implements PopupMenu.OnMenuItemClickListener {

    private final Book book;

    public ItemLongPressListener(Activity activity, Book book) {
        this.book = book;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.download && id != R.id.update && id != R.id.stop)
            return false;
        for (DocumentInfo document : SQLiteLibraryService.getInstance().getDocumentsInfo(book.getId())) {
            BookContext context = ReaderApp.getBookService().getBookContext(document.getId());
            if (id == R.id.stop) {
                if (context.state != null && context.state.isActive())
                    context.state.cancel();
            } else {
                context.startDownload(context.getDocFormat());
            }
        }
        return true;
    }
}
