/*
 * Runs book load tasks on a single low-priority background thread and fans their events out to
 * per-book and global listeners. The class is a lazily created singleton. tasks maps each file
 * path to its task and future. proxyListener passes each event to that book's listeners, then to
 * the global ones, newest first. Error, complete and cancel events also drop the book from tasks.
 */
package org.valrito.noorreader.bookserivce;

import android.database.DataSetObservable;
import android.util.Pair;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.valrito.nbk.domain.metadata.DocumentInfo;

public final class BookTaskManager extends DataSetObservable {

    public static BookTaskManager instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized BookTaskManager getInstance() {
        if (instance == null)
            instance = new BookTaskManager();

        return instance;
    }

    public final ExecutorService executor;

    public BookTaskManager() {

        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
        // Priority 1 is Thread.MIN_PRIORITY. The single-thread executor runs loads one at a time
        // in submission order.
        builder.setPriority(1);
        ThreadFactory factory = builder.build();

        executor = Executors.newSingleThreadExecutor(factory);
    }

    /**
     * Queued or running load tasks with their futures, keyed by file path. Entries are removed by
     * proxyListener on error, complete or cancel, never on start.
     */
    public final HashMap<String, Pair<BookLoadTask, Future>> tasks = new HashMap<String, Pair<BookLoadTask, Future>>();
    /**
     * Keeps book ids in insertion order. Each list holds a given listener at most once.
     */
    public final LinkedHashMap<String, List<BookLoadTask.BookTaskListener>> listeners = new LinkedHashMap<String, List<BookLoadTask.BookTaskListener>>();
    public final ArrayList<BookLoadTask.BookTaskListener> globalListeners = new ArrayList<BookLoadTask.BookTaskListener>();

    public final void addListener(String bookId, BookLoadTask.BookTaskListener listener) {
        // Null ids or listeners are ignored without notice.
        if (bookId == null || listener == null)
            return;

        synchronized (listeners) {
            List<BookLoadTask.BookTaskListener> list = listeners.get(bookId);
            if (list == null) {
                list = new ArrayList<BookLoadTask.BookTaskListener>();
                listeners.put(bookId, list);
            }

            if (!list.contains(listener))
                list.add(listener);
        }
    }

    public final void removeListener(BookLoadTask.BookTaskListener listener) {
        if (listener == null)
            return;

        synchronized (listeners) {
            // Iterating a copied key array lets entries be removed during the loop. An emptied
            // list is dropped, so a book with no listeners has no entry.
            for (Object bookIdVar : listeners.keySet().toArray()) {
                String bookId = (String) bookIdVar;
                List<BookLoadTask.BookTaskListener> list = listeners.get(bookId);
                if (list != null) {
                    if (list.contains(listener))
                        list.remove(listener);
                    if (list.size() == 0)
                        listeners.values().remove(list);
                }
            }
        }

        synchronized (globalListeners) {
            globalListeners.remove(listener);
        }
    }

    public BookLoadTask.BookTaskListener proxyListener = new BookLoadTask.BookTaskListener() {
        @Override
        public void onError(Exception e, String bookId) {
            // Listeners run while the listeners lock is held. A listener that calls addListener or
            // removeListener on the same thread re-enters the lock. Iterating from the end keeps
            // the indices valid when the current listener removes itself.
            synchronized (listeners) {
                List<BookLoadTask.BookTaskListener> list = listeners.get(bookId);
                if (list != null)
                    for (int size = list.size(), i = size - 1; i >= 0; i--)
                        list.get(i).onError(e, bookId);
            }

            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onError(e, bookId);
            }

            // Removal happens after all listeners have been notified, so the task still appears in
            // tasks during its callbacks.
            synchronized (BookTaskManager.this) {
                tasks.remove(bookId);
            }
        }

        @Override
        public void onStart(String bookId) {
            synchronized (listeners) {
                List<BookLoadTask.BookTaskListener> list = listeners.get(bookId);
                if (list != null)
                    for (int size = list.size(), i = size - 1; i >= 0; i--)
                        list.get(i).onStart(bookId);
            }

            // Global listeners are notified after the per-book ones, also newest first.
            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onStart(bookId);
            }
        }

        @Override
        public void onComplete(String bookId, DocumentInfo info) {
            synchronized (listeners) {
                List<BookLoadTask.BookTaskListener> list = listeners.get(bookId);
                if (list != null)
                    for (int size = list.size(), i = size - 1; i >= 0; i--)
                        list.get(i).onComplete(bookId, info);
            }

            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onComplete(bookId, info);
            }

            // Removed under the manager's monitor, the same lock used by onError and onCancel.
            synchronized (BookTaskManager.this) {
                tasks.remove(bookId);
            }
        }

        @Override
        public void onCancel(String bookId) {
            synchronized (listeners) {
                List<BookLoadTask.BookTaskListener> list = listeners.get(bookId);
                if (list != null)
                    for (int size = list.size(), i = size - 1; i >= 0; i--)
                        list.get(i).onCancel(bookId);
            }

            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onCancel(bookId);
            }

            synchronized (BookTaskManager.this) {
                tasks.remove(bookId);
            }
        }
    };

}
