/*
 * Lazily created shared holder that pairs a DataSetObservable with a queue of pending
 * notifications. postMessage appends an entry and then notifies every observer registered on
 * observable.
 */
package org.valrito.noorreader.app;

import android.database.DataSetObservable;
import android.util.Pair;

import java.util.LinkedList;

public final class ObservableListHolder {
    // singleton pattern
    public static ObservableListHolder instance;

    public DataSetObservable observable;

    /**
     * Raw list of Pair(Pair(bookId, message), type) entries; readers should lock on it as
     * postMessage does.
     */
    public LinkedList queue;

    public static ObservableListHolder getInstance() {
        if (instance == null)
            instance = new ObservableListHolder();
        return instance;
    }

    public ObservableListHolder() {
        observable = new DataSetObservable();
        queue = new LinkedList();
    }

    /**
     * Queues ((bookId, message), type) and tells the observers.
     */
    public void postMessage(String bookId, String message, AppNotification.AppNotificationType type) {
        synchronized (queue) {
            queue.add(Pair.create(Pair.create(bookId, message), type));
        }
        // Called after the lock is released, so observer callbacks do not run while the queue is
        // held.
        observable.notifyChanged();
    }
}
