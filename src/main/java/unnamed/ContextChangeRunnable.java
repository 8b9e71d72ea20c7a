package unnamed;

import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

/**
 * Hands a book context change to the planar view on the UI thread: the volume's card on the shelf
 * and the view's buttons and progress.
 */
public final class ContextChangeRunnable implements Runnable {
    public final StoreItemPlanarView view;
    public final BookContextObserver.Change change;
    public final BookContext bookContext;

    public ContextChangeRunnable(StoreItemPlanarView view, BookContextObserver.Change change, BookContext bookContext) {
        this.view = view;
        this.change = change;
        this.bookContext = bookContext;
    }

    @Override
    public void run() {
        if (view.item == null || view.getActivity() == null) {
            return;
        }
        view.bookShelf.updateBookView(bookContext);
        view.refreshState(change);
    }
}
