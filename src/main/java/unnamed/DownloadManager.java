/*
 * Tracks file downloads by id and passes each downloader's events to per-URL listener lists; it
 * also links book-import listeners and book-service progress for older screens. start submits a
 * FileDownloader to a one-thread executor and records a TaskHandle in tasks; the shared listener
 * updates that handle's counts and drops it once the download completes, fails or is cancelled.
 * The manager's monitor guards tasks and importListeners, and the listeners map has its own lock.
 * Callbacks take the two locks in turn, but when cancel reports a cancellation itself, listeners
 * is locked while the monitor is held.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.valrito.noorreader.app.ReaderApp;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.bookserivce.BookLoadTask;
import org.valrito.noorreader.bookserivce.BookTaskManager;

public final class DownloadManager {

    public static DownloadManager instance;

    /**
     * Synchronized on the class, so two threads calling at once still get the same single manager.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * One worker thread, so downloads run one at a time in the order start submitted them and the
     * rest wait in the queue.
     */
    public final ExecutorService executor;
    /**
     * Given to every FileDownloader that start creates. Each event goes to that URL's list from
     * its last element to its first, under the listeners lock; a URL with no list is skipped.
     */
    public FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
        @Override
        public void onCancel(String url) {
            synchronized (listeners) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(url);
                if (listenerSet != null) {
                    for (int i = listenerSet.size(); --i >= 0; ) {
                        listenerSet.get(i).onCancel(url);
                    }
                }
            }
            // The handle is removed only after the listeners have run, so a start for the same id
            // made from inside a listener still finds the old handle and does nothing.
            synchronized (DownloadManager.this) {
                tasks.remove(url);
            }
        }

        @Override
        public void onComplete(String url, String filePath) {
            // downloaded is set to total before the listeners are told, so a summary read during
            // notification shows the download as full.
            synchronized (DownloadManager.this) {
                TaskHandle job = tasks.get(url);
                if (job != null)
                    job.downloaded = job.total;
            }
            synchronized (listeners) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(url);
                if (listenerSet != null) {
                    for (int i = listenerSet.size(); --i >= 0; ) {
                        listenerSet.get(i).onComplete(url, filePath);
                    }
                }
            }
            synchronized (DownloadManager.this) {
                tasks.remove(url);
            }
        }

        @Override
        public void onConnecting(String url) {
            synchronized (listeners) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(url);
                if (listenerSet != null) {
                    for (int i = listenerSet.size(); --i >= 0; ) {
                        listenerSet.get(i).onConnecting(url);
                    }
                }
            }
        }

        @Override
        public void onFailure(String url, Throwable e) {
            synchronized (listeners) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(url);
                if (listenerSet != null) {
                    for (int i = listenerSet.size(); --i >= 0; ) {
                        listenerSet.get(i).onFailure(url, e);
                    }
                }
            }
            synchronized (DownloadManager.this) {
                tasks.remove(url);
            }
        }

        @Override
        public void onProgress(String url, int downloaded, int total) {
            String.valueOf(downloaded / total * 100);
            // The count is stored before the listeners run, so a getSummary called from a listener
            // already includes it.
            synchronized (DownloadManager.this) {
                TaskHandle job = tasks.get(url);
                if (job != null)
                    job.downloaded = downloaded;
            }
            synchronized (listeners) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(url);
                if (listenerSet != null) {
                    for (int i = listenerSet.size(); --i >= 0; ) {
                        listenerSet.get(i).onProgress(url, downloaded, total);
                    }
                }
            }
        }

        @Override
        public void onStart(String url, int total) {
            // start stores the handle while holding the monitor that this block waits on, so
            // onStart finds it even when the download begins at once.
            synchronized (DownloadManager.this) {
                TaskHandle job = tasks.get(url);
                if (job != null)
                    job.total = total;
            }
            synchronized (listeners) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(url);
                if (listenerSet != null) {
                    for (int i = listenerSet.size(); --i >= 0; ) {
                        listenerSet.get(i).onStart(url, total);
                    }
                }
            }
        }
    };

    /**
     * Keyed by the id given to start, while the callbacks look handles up by the url they receive,
     * so they find one only when that url equals the id.
     */
    public final HashMap<String, TaskHandle> tasks;
    /**
     * Listener lists by URL; a list is dropped once removeListener empties it.
     */
    public final LinkedHashMap<String, List<FileDownloader.DownloadListener>> listeners;

    public DownloadManager() {
        tasks = new HashMap<>(10);
        listeners = new LinkedHashMap<>();
        executor = Executors.newFixedThreadPool(1);
    }

    public static final class TaskHandle extends TransferState {
        public FileDownloader downloader;
        public Future<Boolean> future;

        public TaskHandle(FileDownloader task, Future<Boolean> result) {
            downloader = task;
            future = result;
        }

        @Override
        public boolean isActive() {
            FileDownloader task = downloader;
            // A handle with no downloader is never active; otherwise it is active only between
            // start and cancel or finish.
            return task != null && task.started && !task.cancelled && !task.finished;
        }
    }

    /**
     * Cancel a tracked download by id. If it was still running, it will be stopped.
     *
     * @param id The download id passed to {@link #start(String, String)}.
     */
    public synchronized boolean cancel(String id) {
        TaskHandle job = tasks.get(id);
        if (job != null) {
            FileDownloader task = job.downloader;
            // Same running test as TaskHandle.isActive: started and neither cancelled nor
            // finished.
            if (!(task.started && !task.cancelled && !task.finished)) {
                // not running, so nobody else reports the cancellation
                task.cancelled = true;
                FileDownloader.DownloadListener taskListener = task.listener;
                if (taskListener != null) {
                    // Through the manager's listener this also removes the handle from tasks while
                    // this monitor is still held, which works because Java monitors are reentrant.
                    taskListener.onCancel(task.url);
                }
            } else {
                task.cancelled = true;
            }
            // cancel(true) interrupts the worker if the task is running and keeps a queued task
            // from ever starting.
            job.future.cancel(true);
            // True for any tracked id, even when its task had already finished.
            return true;
        }
        return false;
    }

    /**
     * Cancel all tracked downloads. If it was still running, it will be stopped.
     */
    public synchronized void cancelAll() {
        // The ids are copied first because cancel can remove entries from tasks through onCancel,
        // which would break iteration over the live key set.
        Set<String> keys = tasks.keySet();
        String[] ids = new String[keys.size()];
        keys.toArray(ids);
        for (String n : ids) {
            cancel(n);
        }
        // Also drops the handles of running tasks that cancel only flagged, so they no longer
        // count in getSummary.
        tasks.clear();
    }

    /**
     * Start a file download unless one with the same id is already tracked.
     *
     * @param id           The download id.
     * @param downloadPath The path handed to the downloader.
     */
    public synchronized void start(String id, String downloadPath) {
        TaskHandle job = tasks.get(id);
        if (job != null)
            return;
        FileDownloader task = new FileDownloader(id, downloadPath);
        task.logging = true;
        task.listener = listener;
        // submit with a result value gives a Future that yields TRUE once the task's run returns
        // normally.
        Future<Boolean> future = executor.submit(task, Boolean.TRUE);
        job = new TaskHandle(task, future);
        tasks.put(id, job);
    }

    /**
     * Returns 0 for an id that is not tracked, including one already completed, failed or
     * cancelled, since those handles are removed.
     */
    public int getProgress(String id) {
        TaskHandle handle = tasks.get(id);
        if (handle != null) {
            return handle.getProgress();
        }
        return 0;
    }

    /**
     * Only active jobs count. For example, jobs at 40 of 100 and 50 of 200 give max 300 and
     * progress 90, with active true; with none active, active stays false.
     */
    public synchronized DownloadProgress getSummary() {
        DownloadProgress progress = new DownloadProgress();
        for (TaskHandle job : tasks.values()) {
            if (job.isActive()) {
                progress.max += job.total;
                progress.progress += job.downloaded;
                progress.active |= job.isActive();
            }
        }
        return progress;
    }

    /**
     * The older import screen's listeners, each with the task listener it hears through, by file.
     */
    private final HashMap<ImportEvents.ImportListener, HashMap<String, BookLoadTask.BookTaskListener>> importListeners
            = new HashMap<>();

    /**
     * Tells the listener how the import of the file ends: imported (and so gone from the files to
     * import), or failed.
     */
    public synchronized void addListener(final String path, final ImportEvents.ImportListener listener) {
        // Map from import listener to its task listeners by path; the same listener can follow
        // several files.
        HashMap<String, BookLoadTask.BookTaskListener> byPath = importListeners.get(listener);
        if (byPath == null)
            importListeners.put(listener, byPath = new HashMap<>());
        // A second registration for the same listener and path is ignored, so each pair has at
        // most one task listener.
        if (byPath.containsKey(path))
            return;
        BookLoadTask.BookTaskListener taskListener = new BookLoadTask.BookTaskListener() {
            @Override
            public void onStart(String bookId) {
            }

            @Override
            public void onComplete(String bookId, DocumentInfo info) {
                // On success the listener hears onFileImported and then onFileRemoved, in that
                // order; error and cancel both end in onFileFailed.
                listener.onFileImported(path);
                listener.onFileRemoved(path);
            }

            @Override
            public void onError(Exception e, String bookId) {
                listener.onFileFailed(path);
            }

            @Override
            public void onCancel(String bookId) {
                listener.onFileFailed(path);
            }
        };
        // The task listener stays registered with BookTaskManager after the import ends, until
        // removeListener is called for the same pair.
        byPath.put(path, taskListener);
        BookTaskManager.getInstance().addListener(path, taskListener);
    }

    /**
     * Unregisters the task listener made for this pair and drops the listener's map once no paths
     * are left in it.
     */
    public synchronized void removeListener(String path, ImportEvents.ImportListener listener) {
        HashMap<String, BookLoadTask.BookTaskListener> byPath = importListeners.get(listener);
        if (byPath == null)
            return;
        BookTaskManager.getInstance().removeListener(byPath.remove(path));
        if (byPath.isEmpty())
            importListeners.remove(listener);
    }

    /**
     * The download of a volume's document as the older store screens see it; null while the book
     * service cannot give its context.
     */
    public BookDownload getDownload(String documentId) {
        // A new BookDownload wraps the context on every call.
        BookContext context = ReaderApp.getBookService().getBookContext(documentId);
        return context == null ? null : new BookDownload(context);
    }

    /**
     * The volumes of the series being downloaded, summed: each counts up to 100.
     */
    public DownloadProgress getProgress(int seriesId, int volumeCount) {
        // Example: with volumeCount 3 and only volumes 1 and 3 downloading, max is 200 and
        // progress is the sum of what getProgress(String) reports for those two file URLs, 0 for
        // any URL not tracked. A volumeCount of 0 or less returns an empty result with active
        // false.
        DownloadProgress progress = new DownloadProgress();
        for (int volume = 1; volume <= volumeCount; volume++) {
            BookContext context = ReaderApp.getBookService().getBookContext(
                    BookFiles.getSourceName(String.valueOf(seriesId), volume));
            if (context != null && context.isDownloading()) {
                progress.active = true;
                progress.max += 100;
                progress.progress += getProgress(context.getFileUrl(context.getDocFormat()));
            }
        }
        return progress;
    }

    public void removeListener(FileDownloader.DownloadListener listener) {
        if (listener == null)
            return;
        synchronized (listeners) {
            // The keys are copied so that entries can be removed from the map inside the loop.
            Object[] keys = listeners.keySet().toArray();
            for (Object key : keys) {
                List<FileDownloader.DownloadListener> listenerSet = listeners.get(key);
                if (listenerSet != null) {
                    if (listenerSet.contains(listener)) {
                        // List.remove drops only the first occurrence, so a listener added twice
                        // to one URL stays once.
                        listenerSet.remove(listener);
                    }
                    if (listenerSet.size() == 0) {
                        // Empties the map of that list so URLs without listeners leave no entry
                        // behind.
                        listeners.values().remove(listenerSet);
                    }
                }
            }
        }
    }
}
