/*
 * Builds or attaches the full-text index of one book's main text through the Indexer singleton.
 * Events go through proxyListener, which forwards them to the optional listener. run refuses a
 * second run, returns early when the book is already indexed, and then takes one of two paths. It
 * either points the Indexer at an existing non-empty index directory beside the book, or adds each
 * document item with progress reports. finishIndex then rolls back and commits after a cancel or
 * error, or commits when no other task is pending, and closes the index.
 */
package org.valrito.noorreader.bookserivce;

import java.io.File;
import java.util.List;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;

import unnamed.LibraryDocument;
import unnamed.DocumentIds;

public final class BookIndexTask implements Runnable {

    public String bookId;
    public boolean running = false;
    public IndexListener listener;
    /**
     * Volatile so that a cancel set from another thread is seen by the item loop, which checks it
     * before each item.
     */
    public volatile boolean cancelled = false;

    public BookIndexTask(String bookId) {
        this.bookId = bookId;
    }

    public interface IndexListener {
        void onStart(String bookId);

        void onProgress(String bookId, int progress);

        void onComplete(String bookId);

        void onError(Exception e, String bookId);

        void onCancel(String bookId);
    }

    @Override
    public void run() {
        boolean isOptimize = false;
        // running is set under the task's monitor and never cleared in run, so a second run on the
        // same instance throws.
        synchronized (BookIndexTask.this) {
            if (running)
                throw new RuntimeException("This task already running with another thread");
            running = true;
        }

        // If initIndex fails, the status is Error, which is not Indexed, so indexing still goes
        // ahead.
        Indexer.BookIndexStatus indexBookLocalStatus = Indexer.getInstance().getStatus(bookId);
        // An already indexed book reports completion at once and skips onStart and finishIndex. On
        // this path the index is neither committed nor closed.
        if (indexBookLocalStatus == Indexer.BookIndexStatus.Indexed) {
            proxyListener.onComplete(bookId);
            return;
        }


        proxyListener.onStart(bookId);

        final LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
        final LibraryDocument d = libraryDataProvider.getDocument(bookId);
        // The index directory sits in the series' book directory and is named from the document's
        // serial number.
        final String indexPathName = "Index_" + DocumentIds.formatVolume(d.getSerialNo());
        final String imageFolderPath = LibraryDataProvider.bookDirectory(d.getSeriesId()).getAbsolutePath();

        final File indexPath = new File(imageFolderPath, indexPathName);

        // A non-empty existing directory is used as the index as it is. A missing or empty one
        // leads to building the index from the book's items.
        if (indexPath.exists() && indexPath.list().length > 0) {
            try {
                Indexer.getInstance().setIndexPath(indexPath.getAbsolutePath());
                indexPath.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                isOptimize = true;
                proxyListener.onError(e, bookId);
            } finally {
                finishIndex(isOptimize);
            }
        } else {
            try {
                final List<DocItem> items;
                try {
                    items = libraryDataProvider.openMbkDocument(bookId).getMainContext().getItems();
                } catch (Exception e) {
                    e.printStackTrace();
                    proxyListener.onError(e, bookId);
                    isOptimize = true;
                    // This return is inside the outer try, so the outer finally still runs
                    // finishIndex(true).
                    return;
                }

                int totalItems = items.size();
                int progressItems = 0;

                int progressLevel = 1;
                // Example: 250 items gives a step of 2.5, so after item 3 the value 1 is sent and
                // after item 250 the value 100. With 50 items, each item sends the next even
                // percentage and the last sends 100. An empty list sends nothing.
                double progressStep = totalItems / 100.0;

                // Because the check comes before each item, a cancel stops the loop after the
                // current addDocument. The items already added are rolled back in finishIndex.
                while (!cancelled && progressItems < totalItems) {
                    final DocItem item = items.get(progressItems);
                    progressItems++;

                    Indexer.getInstance().addDocument(bookId, Story.MainText.name(), item.getItemNo(), item.getRange().getPlainText());

                    // After each report, progressLevel becomes the reported percentage plus one.
                    // The threshold then jumps past percentages already reached, so no value is
                    // sent twice.
                    if (progressItems >= progressLevel * progressStep) {
                        progressLevel = (int) (progressItems * 100L / totalItems);
                        proxyListener.onProgress(bookId, progressLevel);
                        progressLevel++;
                    }
                }

                // A cancel sends onCancel here. finishIndex then takes the rollback path because
                // cancelled is set, so no onComplete follows.
                if (cancelled)
                    proxyListener.onCancel(bookId);
            } catch (Exception e) {
                isOptimize = true;
                proxyListener.onError(e, bookId);
            } finally {
                finishIndex(isOptimize);
            }
        }
    }


    /**
     * initIndex is called before each step because each step uses indexer.index. Both steps
     * swallow their errors, so closeIndex still runs.
     */
    public final void finishIndex(final boolean isOptimize) {
        if (cancelled || isOptimize) {
            final Indexer indexer = Indexer.getInstance();
            synchronized (indexer) {
                try {
                    indexer.initIndex();
                    indexer.index.rollback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final Indexer commitIndexer = Indexer.getInstance();
            synchronized (commitIndexer) {
                try {
                    commitIndexer.initIndex();
                    commitIndexer.index.commit();
                } catch (Exception e) {
                    // failures here are ignored
                }
            }
        } else {
            boolean committed = true;
            // commit only when no other index task is pending
            if (IndexManager.getInstance().taskCount() == 0) {
                final Indexer indexer = Indexer.getInstance();
                synchronized (indexer) {
                    try {
                        indexer.initIndex();
                        indexer.index.commit();
                    } catch (Exception e) {
                        // failures here are reported as errors
                        committed = false;
                        e.printStackTrace();
                        proxyListener.onError(e, bookId);
                    }
                }
            }
            // committed stays true when the commit was skipped. Only a failed commit suppresses
            // onComplete, and onError replaces it.
            if (committed)
                proxyListener.onComplete(bookId);
        }
        // Runs on every finishIndex path, including after errors.
        Indexer.closeIndex();
    }

    /**
     * Reads listener on each event, so a listener set after construction is used. With no listener
     * set, events are dropped.
     */
    public IndexListener proxyListener = new IndexListener() {
        @Override
        public void onStart(String bookId) {
            if (listener != null)
                listener.onStart(bookId);

        }

        @Override
        public void onProgress(String bookId, int progress) {
            if (listener != null)
                listener.onProgress(bookId, progress);
        }

        @Override
        public void onComplete(String bookId) {
            if (listener != null)
                listener.onComplete(bookId);

        }

        @Override
        public void onError(Exception e, String bookId) {
            if (listener != null)
                listener.onError(e, bookId);

        }

        @Override
        public void onCancel(String bookId) {
            if (listener != null)
                listener.onCancel(bookId);

        }
    };

}
