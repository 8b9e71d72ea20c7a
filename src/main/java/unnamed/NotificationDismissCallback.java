package unnamed;

import android.widget.ListView;

import org.valrito.noorreader.app.NotificationActivity;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;

/**
 * A swiped-away row of the downloads list: a book no longer at work is approved (it leaves the
 * list for good); a book still downloading or importing stays.
 */
public final class NotificationDismissCallback implements SwipeToDismissTouchListener.DismissCallbacks {
    public final NotificationActivity activity;

    public NotificationDismissCallback(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canDismiss(int position) {
        BookContext book = activity.adapter.getItem(position);
        return book != null && (book.state == null || !book.state.isActive());
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        BookNotificationAdapter adapter = activity.adapter;
        for (int position : reverseSortedPositions) {
            BookContext book = adapter.getItem(position);
            if (book.state != null) {
                book.state.timestampPending = true;
                book.notifyObservers(BookContextObserver.Change.APPROVE_CHANGE);
            }
            adapter.remove(book);
        }
    }
}
