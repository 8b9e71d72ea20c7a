/*
 * Runs the indexing step, keyed by the book id rather than a file path. It registers a listener
 * with IndexManager, enqueues the id, and sets this state's status from the callbacks. Progress
 * reports leave the status unchanged.
 */
package org.valrito.bookserivce;

/**
 * Indexing step of a book, carried out by {@link org.valrito.bookserivce.IndexManager}
 */
public class BookIndexProcess extends BookState {
    private IndexManager.IndexingListener mIndexingListener = new IndexManager.IndexingListener() {
        @Override
        public void onStart(String fileName, int totalSize) {
            setStatus(Status.START);
        }

        @Override
        public void onProgress(String fileName, int totalSize, int processed) {

        }

        @Override
        public void onComplete(String fileName) {
            // goNextState builds no successor for INDEX, so completion ends the chain.
            setStatus(Status.COMPLETE);
            IndexManager.getInstance().unregisterListener(this);
        }

        @Override
        public void onStop(String fileName) {
            setStatus(Status.STOP);
            IndexManager.getInstance().unregisterListener(this);
        }

        @Override
        public void onFail(String fileName, ErrorType errorType) {
            setFail(errorType);
            IndexManager.getInstance().unregisterListener(this);
        }
    };

    public BookIndexProcess(BookContext context) {
        super(context, BookStateType.INDEX);
    }

    @Override
    protected void doActionImp() {
        IndexManager.getInstance().registerIndexingListener(getContext().getId(), mIndexingListener);
        IndexManager.getInstance().enqueue(getContext().getId());
    }

    @Override
    public void cancel() {
        // The listener is registered first so that the stop callback updates this state.
        IndexManager.getInstance().registerIndexingListener(getContext().getId(), mIndexingListener);
        IndexManager.getInstance().cancel(getContext().getId());
    }
}
