package org.valrito.noorreader.bookserivce;

import java.nio.channels.ClosedByInterruptException;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.util.ApplicationWidgetProvider;

/**
 * Imports one book through LibraryDataProvider and reports start, completion, error or cancel to
 * `listener`, which may be null.
 */
public final class BookLoadTask implements Runnable {

    public String bookId;
    public boolean running = false;
    public BookTaskListener listener;
    public boolean cancelled = false;

    public BookLoadTask(String bookId) {
        this.bookId = bookId;
    }

    public interface BookTaskListener {
        void onStart(String bookId);

        void onComplete(String bookId, DocumentInfo info);

        void onError(Exception e, String bookId);

        void onCancel(String bookId);
    }

    /**
     * Rejects a second concurrent run of the same task instance.
     */
    public final synchronized void markRunning() {
        if (running)
            throw new RuntimeException("This task already running with another thread");

        running = true;
    }

    @Override
    public void run() {
        try {
            // This call is inside the try, so its exception is reported through onError.
            markRunning();
            if (listener != null)
                listener.onStart(bookId);

            final LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
            final DocumentInfo info = libraryDataProvider.importDocument(bookId);

            if (listener != null)
                listener.onComplete(bookId, info);

            // The widget is refreshed only after a successful import.
            ApplicationWidgetProvider.requestWidgetUpdate(ReaderApp.context);
        } catch (ClosedByInterruptException e) {
            // An interrupt reports onCancel only when `cancelled` was set. Otherwise it ends the
            // task with no callback at all.
            if (cancelled && listener != null)
                listener.onCancel(bookId);
        } catch (Exception e) {
            if (listener != null)
                listener.onError(e, bookId);
        } finally {
            running = false;
        }
    }
}
