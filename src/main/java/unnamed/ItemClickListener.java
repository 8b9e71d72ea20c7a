package unnamed;

import android.app.Activity;
import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

/**
 * A book touched in the library's grouped tabs (the book is the touched view's tag), answered as
 * the list tabs answer it: a touch reads a one-volume book that is in the library or offers the
 * volumes of a larger one, a long touch shows the book's menu (its download items in the full
 * edition only).
 */
public class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {

    private final Activity activity;

    public ItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book book = (Book) v.getTag(R.id.book);
        if (book == null)
            return;
        if (book.getDocumentCount() == 1) {
            String documentId = BookIdUtil.getBookId(book, 1);
            if (documentId != null && ReaderApp.getBookService().getBookContext(documentId).existsInDb())
                new BookOpener(activity, book).open();
        } else {
            new ActionDialog(activity, R.style.Theme_Blue).setBook(book)
                    .setMaxLines(3).setCancelable(true).show(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Book book = (Book) v.getTag(R.id.book);
        if (book == null)
            return false;
        DocumentMenu menu = new DocumentMenu(activity);
        activity.getMenuInflater().inflate(R.menu.document_menu, menu);
        if (!AppSettings.getInstance().isFullVersion()) {
            menu.removeItem(R.id.stop);
            menu.removeItem(R.id.update);
            menu.removeItem(R.id.download);
        }
        new ContextMenuBuilder(activity).setMenu(menu).setMaxLines(3).setAnchor(v)
                .setListener(new ItemLongPressListener(activity, book)).show();
        return true;
    }
}
