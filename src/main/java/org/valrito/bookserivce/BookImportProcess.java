/*
 * Runs the import step for a book context. It registers a listener keyed by the context's file
 * path with ImportManager, enqueues that path, and maps the callbacks onto this state's status.
 * Each terminal callback unregisters the listener.
 */
package org.valrito.bookserivce;

/**
 * Import step of a book, carried out by {@link org.valrito.bookserivce.ImportManager}
 */
public class BookImportProcess extends BookState {
    private ImportManager.ImportListener mImportListener = new ImportManager.ImportListener() {
        @Override
        public void onStart(String fileName) {
            setStatus(Status.START);
        }

        @Override
        public void onComplete(String fileName) {
            setStatus(Status.COMPLETE);
            ImportManager.getInstance().unregisterListener(this);
        }

        @Override
        public void onStop(String fileName) {
            setStatus(Status.STOP);
            ImportManager.getInstance().unregisterListener(this);
        }

        @Override
        public void onFail(String fileName, ErrorType errorType) {
            setFail(errorType);
            ImportManager.getInstance().unregisterListener(this);
        }
    };

    public BookImportProcess(BookContext context) {
        super(context, BookStateType.IMPORT);
    }

    @Override
    protected void doActionImp() {
        // Import needs the file path set by the download step or the constructor.
        if (getContext().getUri() == null) {
            throw new UnsupportedOperationException("no file path assigned to this context");
        }
        ImportManager.getInstance().registerImportListener(getContext().getUri(),
                mImportListener);
        ImportManager.getInstance().enqueue(getContext().getUri());
    }

    @Override
    public void cancel() {
        // Without a path, nothing could have been enqueued under it.
        if (getContext().getUri() != null) {
            ImportManager.getInstance().registerImportListener(getContext().getUri(),
                    mImportListener);
            ImportManager.getInstance().cancel(getContext().getUri());
        }
    }
}
