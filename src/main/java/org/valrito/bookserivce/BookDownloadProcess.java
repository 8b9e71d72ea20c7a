/*
 * Runs the download step for a book context. It registers a listener for the context's URL with
 * DownloadManager, enqueues the URL, and turns the callbacks into status changes on this state.
 * Each terminal callback unregisters the listener.
 */
package org.valrito.bookserivce;

/**
 * Download step of a book, carried out by {@link org.valrito.bookserivce.DownloadManager}
 */
public class BookDownloadProcess extends BookState {
    private DownloadThread.DownloadListener mDownloadListener = new DownloadThread.DownloadListener() {
        @Override
        public void onConnecting(String url) {
        }

        @Override
        public void onDownloadStarted(String url, int totalSize) {
            setStatus(Status.START);
        }

        @Override
        public void onUpdateProgress(String url, int downloadedPercent) {
            setStatus(Status.RUNNING);
        }

        @Override
        public void onDownloadCompleted(String url, String fileName) {
            // The URI is set before COMPLETE because setting COMPLETE creates the import step,
            // whose doActionImp immediately reads this path.
            getContext().setUri(fileName);
            setStatus(Status.COMPLETE);
            DownloadManager.getInstance().unregisterListener(this);
        }

        @Override
        public void onDownloadCanceled(String url) {
            setStatus(Status.STOP);
            DownloadManager.getInstance().unregisterListener(this);
        }

        @Override
        public void onFail(String url, ErrorType errorType) {
            setFail(errorType);
            DownloadManager.getInstance().unregisterListener(this);
        }
    };

    public BookDownloadProcess(BookContext context) {
        super(context, BookStateType.DOWNLOAD);
    }

    @Override
    protected void doActionImp() {
        DownloadManager.getInstance().registerDownloadListener(getContext().getUrl(),
                mDownloadListener);
        DownloadManager.getInstance().enqueue(getContext().getUrl());

    }

    @Override
    public void cancel() {
        // The listener is registered before canceling so that onDownloadCanceled reaches this
        // state and sets STOP.
        DownloadManager.getInstance().registerDownloadListener(getContext().getUrl(),
                mDownloadListener);
        DownloadManager.getInstance().cancel(getContext().getUrl());
    }

    @Override
    public boolean isApprovable() {
        // If process is inactive (finished) and not idle (not started yet),
        // then it is approvable
        return !isActive() && getStatus() != Status.IDLE;
    }

}
