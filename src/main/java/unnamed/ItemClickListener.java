package unnamed;

import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.LibraryViewActivity;

/**
 * A book touched in the library's grouped tabs (the book is the touched view's tag), answered as
 * the list tabs answer it: a touch opens it, a long touch shows its menu.
 */
public class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {

    private final LibraryViewActivity activity;

    public ItemClickListener(LibraryViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book book = (Book) v.getTag(R.id.book);
        if (book != null)
            activity.openBook(book, v);
    }

    @Override
    public boolean onLongClick(View v) {
        Book book = (Book) v.getTag(R.id.book);
        if (book == null)
            return false;
        activity.showDocumentMenu(book, v);
        return true;
    }
}
