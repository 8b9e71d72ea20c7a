package unnamed;

import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

/**
 * Hands a book context change to the planar view's buttons and progress on the UI thread (the
 * shelf's cards follow the change through their own observer).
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
        view.refreshState(change);
    }
}
