/*
 * Keeps one process-wide registry of book downloads keyed by URL, starts a DownloadThread per job,
 * and passes that thread's callbacks on to the listeners registered for the same URL. Every job
 * thread reports to a single internal listener. That listener updates the job's DownloadProgress
 * sizes and drops the entry once the job completes, is canceled or fails. The mDownloadListeners
 * map is also the lock for both maps, so enqueue, cancel, cancelAll, listener changes and
 * callbacks arriving from worker threads run one at a time. Callers enqueue a URL, may register
 * listeners for it, and poll progress or cancel using the same URL string.
 */
package org.valrito.bookserivce;

import org.valrito.bookserivce.DownloadThread.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Jobs and listeners are both keyed by the exact string given to enqueue or
 * registerDownloadListener, so the two must match character for character.
 */
public class DownloadManager {
    /**
     * Singleton instance of download manager.
     */
    private static DownloadManager singleton_instance;
    /**
     * Contained download jobs and their thread.
     */
    HashMap<String, DownloadProgress> mDownloadQueue = new HashMap<>(10);
    /**
     * Collection of concurrent download listeners.
     */
    final HashMap<String, List<DownloadListener>> mDownloadListeners = new HashMap<>();
    /**
     * internal download listener.
     */
    private DownloadListener mInternalDownloadListener = new DownloadListener() {
        @Override
        public void onConnecting(String url) {
            synchronized (mDownloadListeners) {
                List<DownloadListener> downloadListeners =
                            mDownloadListeners.get(url);
                if (downloadListeners != null) {
                    // Walks the list from the end so that a listener unregistering itself inside
                    // the callback (re-entering the same lock on the worker thread) does not shift
                    // the entries still to be visited.
                    for (int i = downloadListeners.size() - 1; i >= 0; i--) {
                        downloadListeners.get(i).onConnecting(url);
                    }
                }
            }
        }

        @Override
        public void onDownloadStarted(String url, int fileSizeInKB) {
            synchronized (mDownloadListeners) {
                // The size is stored on the job before listeners hear of it, so a listener calling
                // getFileSizeInKB during this callback already sees the new total.
                DownloadProgress downloadProgress = mDownloadQueue.get(url);
                if (downloadProgress != null) {
                    downloadProgress.setTotal(fileSizeInKB);
                }
                List<DownloadListener> downloadListeners =
                            mDownloadListeners.get(url);
                if (downloadListeners != null) {
                    for (int i = downloadListeners.size() - 1; i >= 0; i--)
                        downloadListeners.get(i).onDownloadStarted(url, fileSizeInKB);
                }
            }
        }

        @Override
        public void onUpdateProgress(String url, int downloadedSizeInKB) {
            synchronized (mDownloadListeners) {
                DownloadProgress downloadProgress = mDownloadQueue.get(url);
                if (downloadProgress != null) {
                    // The worker sends this at most about every half second plus once at the end,
                    // so the stored current size can lag the bytes already written.
                    downloadProgress.setCurrent(downloadedSizeInKB);
                }
                List<DownloadListener> downloadListeners =
                        mDownloadListeners.get(url);
                if (downloadListeners != null) {
                    for (int i = downloadListeners.size() - 1; i >= 0; i--)
                        downloadListeners.get(i).onUpdateProgress(url, downloadedSizeInKB);
                }
            }
        }

        @Override
        public void onDownloadCompleted(String url, String downloadedFileName) {
            synchronized (mDownloadListeners) {
                List<DownloadListener> downloadListeners = mDownloadListeners.get(url);
                if (downloadListeners != null) {
                    for (int i = downloadListeners.size() - 1; i >= 0; i--)
                        downloadListeners.get(i).onDownloadCompleted(url, downloadedFileName);
                }
                // Listeners are told first and the entry is removed afterwards, so during
                // onDownloadCompleted the job is still visible through getProgressDetails; after
                // that getProgress and getFileSizeInKB fall back to 0.
                mDownloadQueue.remove(url);
            }
        }

        @Override
        public void onDownloadCanceled(String url) {
            synchronized (mDownloadListeners) {
                List<DownloadListener> downloadListeners = mDownloadListeners.get(url);
                if (downloadListeners != null) {
                    for (int i = downloadListeners.size() - 1; i >= 0; i--)
                        downloadListeners.get(i).onDownloadCanceled(url);
                }
                mDownloadQueue.remove(url);
            }
        }

        @Override
        public void onFail(String url, ErrorType errorType) {
            synchronized (mDownloadListeners) {
                List<DownloadListener> downloadListeners = mDownloadListeners.get(url);
                if (downloadListeners != null) {
                    for (int i = downloadListeners.size() - 1; i >= 0; i--)
                        downloadListeners.get(i).onFail(url, errorType);
                }
                mDownloadQueue.remove(url);
            }
        }
    };

    /**
     * Private constructor to prevent instantiating of the singleton class.
     */
    private DownloadManager() {
    }

    /**
     * @return the single instance instance of download manager.
     */
    public static synchronized DownloadManager getInstance() {
        if (singleton_instance == null)
            singleton_instance = new DownloadManager();

        return singleton_instance;
    }

    /**
     * Enqueue a book for download.
     *
     * @param bookContentId The download url of the book.
     * @return Indicating a job is newly enqueued or it's an already running job.
     */
    public boolean enqueue(String bookContentId) {
        synchronized (mDownloadListeners) {
            DownloadProgress downloadProgress = mDownloadQueue.get(bookContentId);
            if (downloadProgress != null) {
                // A thread that is still alive but already canceled or failed counts as inactive,
                // so its entry is replaced and a second thread starts for the same URL while the
                // old one winds down.
                if (downloadProgress.isActive()) {
                    return false;
                } else {
                    mDownloadQueue.remove(bookContentId);
                }
            }

            // The job is built and stored before start so that callbacks from the new thread find
            // its DownloadProgress; those callbacks also wait on this lock until enqueue leaves
            // the block.
            DownloadThread bookDownloadThread = new DownloadThread(bookContentId);
            bookDownloadThread.setDownloadListener(mInternalDownloadListener);
            bookDownloadThread.setPriority(Thread.MIN_PRIORITY);
            DownloadProgress jobInfo = new DownloadProgress(bookContentId, bookDownloadThread);
            mDownloadQueue.put(bookContentId, jobInfo);
            bookDownloadThread.start();
        }

        return true;
    }

    /**
     * Used to cancel the download job of the book with specified url.
     *
     * @param bookContentId The download url of the book
     * @return True if there is a download process
     * associated with the specified url, otherwise false.
     */
    public boolean cancel(String bookContentId) {
        synchronized (mDownloadListeners) {
            DownloadProgress downloadProgress = mDownloadQueue.get(bookContentId);
            if (downloadProgress != null) {
                // Only raises the thread's cancel flag; the thread stops at its next buffer read,
                // deletes any partial file and reports onDownloadCanceled, which is when the entry
                // leaves the queue.
                downloadProgress.getDownloaderThread().cancel();

                return true;
            } else {
                // With no job for this URL, listeners registered for it still get
                // onDownloadCanceled, so one waiting on a job that already ended receives a final
                // callback; the removal inside does nothing.
                mInternalDownloadListener.onDownloadCanceled(bookContentId);

                return false;
            }
        }
    }

    /**
     * Used to cancel all downloading jobs.
     */
    public void cancelAll() {
        synchronized (mDownloadListeners) {
            // cancel re-enters the lock held here and never removes entries, so the walk over the
            // map's values is not disturbed; entries leave later, from the worker threads.
            for (DownloadProgress progress : mDownloadQueue.values()) {
                cancel(progress.getUrl());
            }
        }
    }

    /**
     * @return current progress of a book download.
     */
    public int getProgress(String url) {
        // An unknown URL, including one whose job has already ended, yields 0.
        DownloadProgress downloadProgress = mDownloadQueue.get(url);
        if (downloadProgress != null)
            return downloadProgress.getPercent();
        else
            return 0;
    }

    /**
     * @return accumulative progress of all books that are
     * in downloading state.
     */
    public Progressive getTotalProgress() {
        ProgressCollector collector = new ProgressCollector();
        synchronized (mDownloadListeners) {
            for (DownloadProgress downloadProgress : mDownloadQueue.values()) {
                // Jobs still in the map but canceled or failed are left out of the total.
                if (downloadProgress.isActive())
                    collector.appendProgress(downloadProgress);
            }
        }

        return collector;
    }

    /**
     * @param bookUrl The download address of the book.
     * @return The file size of a book in KB.
     */
    public int getFileSizeInKB(String bookUrl) {
        DownloadProgress progress = mDownloadQueue.get(bookUrl);
        // Zero until the worker has reported onDownloadStarted, and again once the job has left
        // the queue.
        return progress != null ? progress.getTotal() : 0;
    }

    /**
     * @return Download progress details of a book.
     */
    public Progressive getProgressDetails(String url) {
        Progressive downloadProgress = mDownloadQueue.get(url);
        // A new empty Progressive is returned for an unknown URL, so callers never receive null.
        return downloadProgress == null ? new Progressive() : downloadProgress;
    }

    /**
     * Registering does not start anything; it only subscribes to callbacks for a job enqueued
     * under the same string, before or after enqueue. A listener already present for that URL is
     * not added twice.
     */
    public void registerDownloadListener(String url, DownloadListener listener) {
        if (url == null || listener == null)
            return;

        synchronized (mDownloadListeners) {
            List<DownloadListener> listeners = mDownloadListeners.get(url);
            if (listeners == null) {
                listeners = new ArrayList<>();
                mDownloadListeners.put(url, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Drops every listener for the URL at once; a running job keeps going and its callbacks simply
     * reach nobody.
     */
    public void unregisterListeners(String url) {
        if (url != null) {
            synchronized (mDownloadListeners) {
                List<DownloadListener> listeners = mDownloadListeners.get(url);
                if (listeners != null)
                    mDownloadListeners.remove(url);
            }
        }
    }

    /**
     * Removes the listener from every URL it was registered for and deletes each URL entry left
     * with an empty list, using the iterator so the map can shrink during the walk.
     */
    public void unregisterListener(final DownloadListener listener) {
        if (listener != null) {
            synchronized (mDownloadListeners) {
                Iterator<List<DownloadListener>> iterator = mDownloadListeners.values().iterator();
                while (iterator.hasNext()) {
                    List<DownloadListener> listeners = iterator.next();
                    if (listeners != null) {
                        if (listeners.contains(listener)) {
                            listeners.remove(listener);
                        }
                        if (listeners.size() == 0) {
                            iterator.remove();
                        }
                    }

                }
            }
        }
    }

    /**
     * An implementation of download job details.
     */
    static class DownloadProgress extends Progressive {
        /**
         * Contained download job details.
         */
        private String url;
        private DownloadThread downloaderThread;

        /**
         * @param url              The url of the downloading file.
         * @param downloaderThread The thread downloading the file.
         */
        public DownloadProgress(String url, DownloadThread downloaderThread) {
            this.url = url;
            this.downloaderThread = downloaderThread;
        }

        /**
         * @return True if the job is active, otherwise false.
         */
        @Override
        public boolean isActive() {
            // Delegates to the thread, so a job counts as active only while its thread is alive
            // and neither canceled nor failed.
            return downloaderThread != null && downloaderThread.isActive();
        }

        /**
         * @return Url of the downloading file.
         */
        public String getUrl() {
            return url;
        }

        /**
         * @return The thread downloading the specified book.
         */
        public DownloadThread getDownloaderThread() {
            return downloaderThread;
        }
    }
}
