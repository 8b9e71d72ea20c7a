/*
 * Array adapter that fills itself from the book service's unapproved-books query and renders each
 * entry as a NotificationItemView. reload runs from the constructor and replaces all items. clear
 * also flags retryable books as timestamp-pending and notifies their observers before emptying the
 * list. getView binds each row to its book as an observer, and selectedId with skipNextRebind
 * decides whether a recycled row is reused or inflated fresh.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookContextObserver;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.bookserivce.BookState;
import org.valrito.noorreader.view.NotificationItemView;

/**
 * Adapter listing the books of the book service as notification items.
 */
public final class BookNotificationAdapter extends ArrayAdapter<BookContext> {

    /**
     * Monitor taken in getView when skipNextRebind is reset.
     */
    public Object rebindLock  = new Object();
    /**
     * When true, the next getView call discards the recycled row, inflates a new one and resets
     * this flag, so it affects one row.
     */
    public boolean skipNextRebind;
    /**
     * Book id of the row whose detail section is shown; null means no row shows details, and clear
     * resets it.
     */
    public String selectedId;

    public BookNotificationAdapter(Context context) {
        super(context, 0);
        reload();
    }

    @Override
    public final synchronized void clear() {
        if (ReaderApp.getBookService() != null) {
            BookService.BookCursor cursor = ReaderApp.getBookService().queryUnapprovedBooks();
            if (cursor.size() > 0) {
                for (BookContext bookContext : cursor) {
                    BookState bookState = bookContext.state;
                    // Only books whose state can retry are flagged, and each flagged book's
                    // observers receive APPROVE_CHANGE.
                    if (bookState != null && bookState.canRetry()) {
                        bookState.timestampPending = true;
                        bookState.context.notifyObservers(BookContextObserver.Change.APPROVE_CHANGE);
                    }
                }
            }
            try {
                if (cursor.cursor != null) {
                    cursor.cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        selectedId = null;
        super.clear();
    }

    /**
     * Reloads the items from the book service.
     */
    public final void reload() {
        super.clear();
        if (ReaderApp.getBookService() == null) return;
        BookService.BookCursor cursor = ReaderApp.getBookService().queryUnapprovedBooks();
        synchronized (this) {
            // Notifications are paused while adding, so the list gets one notifyDataSetChanged
            // after the batch instead of one per add; null contexts are skipped.
            setNotifyOnChange(false);
            for (BookContext bookContext : cursor) {
                if (bookContext != null) {
                    add(bookContext);
                }
            }
            setNotifyOnChange(true);
            notifyDataSetChanged();

        }
        if (cursor.cursor != null) {
            cursor.cursor.close();
        }
    }

    @Override
    public final long getItemId(int position) {
        // The id is derived from bookId, so the same book keeps its item id across reloads.
        return getItem(position).bookId.hashCode();
    }

    @Override
    public final View getView(int position, View recycledView, ViewGroup parent) {
        String itemId = getItem(position).bookId;

        // Forcing rebind once when requested, or of a non-selected item that still shows its details
        if (skipNextRebind) {
            synchronized (rebindLock) {
                skipNextRebind = false;
            }
            recycledView = null;
        } else if (!itemId.equals(selectedId) && recycledView != null &&
                recycledView.findViewById(R.id.info_detail).getVisibility() != View.GONE) {
            // A recycled row that shows its detail section for a book that is not selected is
            // dropped, so that layout is not reused.
            recycledView = null;
        }

        if (recycledView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            recycledView = inflater.inflate(R.layout.notification_item_layout, parent, false);
        }
        // Used to set selection upon rebinding
        recycledView.setTag(itemId);
        NotificationItemView itemView = (NotificationItemView) recycledView;
        BookContext item = getItem(position);
        // Detaching the observer from the row's previous book stops that book's changes from
        // updating a row now bound to another item.
        BookContext previous = itemView.book;
        if (previous != null) {
            previous.removeObserver(itemView.observer);
        }
        if (item != null) {
            itemView.book = item;
            ViewUtils.setTextOrHide(itemView.infoText, BidiClassifier.wrap(-1, item.title), View.GONE);
            itemView.book.addObserver(itemView.observer);
            itemView.updateView();
        }
        // Detail visibility follows the selection on every bind; with selectedId null, no row
        // shows details.
        itemView.setDetailVisible(itemId.equals(selectedId));
        return recycledView;
    }

}
