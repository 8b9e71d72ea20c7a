/*
 * Tracks the indexing state of one book through IndexManager. isQueued asks the manager whether it
 * holds a task for the book. execute registers the state's listener in the manager's per-book
 * callback lists and enqueues the book. The listener turns index events into statuses. cancel asks
 * the manager to cancel the book's task.
 */
package org.valrito.noorreader.bookserivce;

import java.util.ArrayList;
import java.util.List;

public final class BookIndexState extends BookState {

    @Override
    public final BookStateType getType() {
        return BookStateType.INDEX;
    }

    @Override
    public final synchronized boolean isQueued() {
        requireContext();
        return IndexManager.getInstance().hasTask(context.bookId);
    }

    /**
     * Shared by execute and the manager's callback lists. onProgress is empty, so this state sees
     * only status changes. Each terminal event removes the listener from the manager, so later
     * runs no longer reach it.
     */
    public BookIndexTask.IndexListener listener = new BookIndexTask.IndexListener() {
        @Override
        public void onStart(String bookId) {
            setStatus(Status.START);
        }

        @Override
        public void onProgress(String bookId, int progress) {

        }

        @Override
        public void onCancel(String bookId) {
            setStatus(Status.STOP);
            IndexManager.getInstance().removeCallback(this);
        }

        @Override
        public void onError(Exception e, String bookId) {
            final ErrorType errorType = ErrorType.fromException(e);
            // A failure is recorded only while the status is active. If the state has already
            // stopped or finished, the error type is dropped and the status is left as it was.
            if (status.isActive()) {
                BookIndexState.this.errorType = errorType;
                setStatus(Status.FAIL);
            }
            IndexManager.getInstance().removeCallback(this);
        }

        @Override
        public void onComplete(String bookId) {
            setStatus(Status.COMPLETE);
            IndexManager.getInstance().removeCallback(this);
        }
    };

    @Override
    public final void execute() {
        final IndexManager indexManager = IndexManager.getInstance();
        final String bookId = context.bookId;
        final BookIndexTask.IndexListener callback = listener;
        if (bookId != null && callback != null) {
            // Locking callbacks makes the per-book get-or-create and the duplicate check one step,
            // so repeated execute calls register the listener once.
            synchronized (indexManager.callbacks) {
                List list = (List) indexManager.callbacks.get(bookId);
                if (list == null) {
                    list = new ArrayList<>();
                    indexManager.callbacks.put(bookId, list);
                }

                if (!list.contains(callback))
                    list.add(callback);
            }
        }

        // queue the book for indexing with normal priority
        final IndexManager queueManager = IndexManager.getInstance();
        final String queuedBookId = context.bookId;
        synchronized (queueManager) {
            final IndexManager.Priority priority = IndexManager.Priority.NORMAL;
            synchronized (queueManager) {
                // With NORMAL the default branch runs and enqueues at Integer.MAX_VALUE. The HIGH
                // branch uses nextHighPriority and then decrements it, so each later high-priority
                // book gets a smaller value.
                switch (priority) {
                    case HIGH:
                        queueManager.enqueue(queueManager.nextHighPriority--, queuedBookId);
                        break;
                    default:
                        queueManager.enqueue(Integer.MAX_VALUE, queuedBookId);
                        break;
                }
            }
        }
    }

    @Override
    public final void cancel() {
        requireContext();
        // When cancelTask reports success the status is not changed here. Otherwise an active
        // state is set to STOP directly.
        if (IndexManager.getInstance().cancelTask(context.bookId)) {
            return;
        }

        if (isActive())
            setStatus(Status.STOP);
    }
}
