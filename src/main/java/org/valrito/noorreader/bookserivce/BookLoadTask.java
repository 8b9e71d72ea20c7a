/*
 * Imports one book file through LibraryDataProvider and reports start, completion with its
 * DocumentInfo, cancel or error to an optional listener, using the path as the book id. After a
 * successful import it also requests a widget update.
 */
package org.valrito.noorreader.bookserivce;

import java.nio.channels.ClosedByInterruptException;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.util.ApplicationWidgetProvider;

public final class BookLoadTask implements Runnable {

    /**
     * The book file to import; events carry it as their book id.
     */
    public String path;
    public boolean running = false;
    public BookTaskListener listener;
    public boolean cancelled = false;

    public BookLoadTask(String path) {
        this.path = path;
    }

    public interface BookTaskListener {
        void onStart(String bookId);

        void onComplete(String bookId, DocumentInfo info);

        void onError(Exception e, String bookId);

        void onCancel(String bookId);
    }

    /**
     * Synchronized check-and-set, so only one thread claims the task. A caller that finds it
     * running gets an exception, which run catches and reports through onError.
     */
    public final synchronized void markRunning() {
        if (running)
            throw new RuntimeException("This task already running with another thread");

        running = true;
    }

    @Override
    public void run() {
        boolean marked = false;
        try {
            markRunning();
            marked = true;
            if (listener != null)
                listener.onStart(path);

            final LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
            final DocumentInfo info = libraryDataProvider.importDocument(path);

            if (listener != null)
                listener.onComplete(path, info);

            ApplicationWidgetProvider.requestWidgetUpdate(ReaderApp.appContext);
        } catch (ClosedByInterruptException e) {
            if (cancelled && listener != null)
                listener.onCancel(path);
        } catch (Exception e) {
            if (listener != null)
                listener.onError(e, path);
        } finally {
            // Checked so that a failed claim does not clear the flag held by the run that owns it.
            if (marked)
                running = false;
        }
    }
}
