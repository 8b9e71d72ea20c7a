/*
 * Fetches one URL into a file on whichever thread calls run, start giving it a thread of its own,
 * and reports each stage to a DownloadListener. run makes one or two tries through download, the
 * second only when allowRetry is set and the first failed without a cancel. The volatile flags
 * started, cancelled, finished and failed are shared with callers on other threads. cancel only
 * sets a flag that the copy loop polls. setCallback should come before a try begins, since
 * listener is read once at the start of each try.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file over HTTP and reports to its listener on the running thread. The
 * bytes go to "<path>.part", which becomes the file only when complete.
 */
public final class FileDownloader implements Runnable {

    /**
     * Every method has an empty default, so a listener overrides only the stages it needs.
     */
    public interface DownloadListener {
        default void onConnecting(String url) {
        }

        default void onStart(String url, int totalBytes) {
        }

        default void onProgress(String url, int downloadedBytes, int totalBytes) {
        }

        default void onComplete(String url, String path) {
        }

        default void onCancel(String url) {
        }

        default void onFailure(String url, Throwable t) {
        }
    }

    /**
     * Overrides nothing: the silent listener used when none is set.
     */
    public static class DownloadListenerAdapter implements DownloadListener {
    }

    /**
     * The older form of the listener: the total size and the bytes done come in calls of their
     * own, and a failure comes with its DownloadInfo.
     */
    public interface DownloadCallback {
        void onStart(String url);

        void onTotalSize(String url, int totalBytes);

        void onProgress(String url, int downloadedBytes);

        void onComplete(String url, String path);

        void onCancel(String url);

        void onError(String url, DownloadInfo downloadInfo);
    }

    public final String url;
    public final String path;
    public DownloadListener listener;
    public boolean logging;
    /**
     * When false, a file already at path counts as downloaded.
     */
    public boolean overwrite;
    /**
     * Written by the download thread and read by others, hence volatile; finished is set only once
     * an outcome is reported, so isRunning stays true between two tries.
     */
    public volatile boolean started, cancelled, finished, failed;

    public FileDownloader(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /**
     * When true, a failed download is tried once more before the failure is reported.
     */
    public boolean allowRetry;

    public void setAllowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
    }

    /** Reports to callback through the listener. */
    public void setCallback(final DownloadCallback callback) {
        // Maps each stage to the older callback: connecting becomes onStart, the known size
        // becomes onTotalSize, progress drops the total and a failure is wrapped in a DownloadInfo
        // with status FAIL.
        listener = new DownloadListener() {
            @Override
            public void onConnecting(String url) {
                callback.onStart(url);
            }

            @Override
            public void onStart(String url, int totalBytes) {
                callback.onTotalSize(url, totalBytes);
            }

            @Override
            public void onProgress(String url, int downloadedBytes, int totalBytes) {
                callback.onProgress(url, downloadedBytes);
            }

            @Override
            public void onComplete(String url, String path) {
                callback.onComplete(url, path);
            }

            @Override
            public void onCancel(String url) {
                callback.onCancel(url);
            }

            @Override
            public void onFailure(String url, Throwable t) {
                callback.onError(url, new DownloadInfo(DownloadInfo.Status.FAIL, t));
            }
        };
    }

    /** Downloads on a thread of its own. */
    public void start() {
        new Thread(this).start();
    }

    /** Started and not yet finished. */
    public boolean isRunning() {
        return started && !finished;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        started = true;
        // Without retry the first try is the last, so its failure is reported; with retry its
        // failure is held back and failed is cleared before the second try.
        download(!allowRetry);
        if (failed && allowRetry && !isCancelled()) {
            failed = false;
            download(true);
        }
    }

    /**
     * A failure is reported only on the last try.
     */
    private void download(boolean lastTry) {
        // A null listener gets the no-op adapter, so the download runs with no reports.
        DownloadListener l = listener != null ? listener : new DownloadListenerAdapter();
        File file = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            // Returns before connecting, reporting completion for the file already in place.
            if (!overwrite && file.exists()) {
                finished = true;
                l.onComplete(url, path);
                return;
            }
            l.onConnecting(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails the try through the catch below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FileNotFoundException(url + ": HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the size is unknown; then the space check and the
            // progress reports are both skipped.
            int total = connection.getContentLength();
            // The folder is made first so its free space can be read.
            file.getAbsoluteFile().getParentFile().mkdirs();
            if (total > 0 && file.getAbsoluteFile().getParentFile().getUsableSpace() <= total) {
                throw new InsufficientSpaceException();
            }
            l.onStart(url, total);
            int done = 0, percent = 0;
            // Try-with-resources closes both streams before the part file is renamed or deleted
            // below.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                // Cancellation is polled before every read, so it takes effect within one 16 KB
                // buffer.
                for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported once per whole percent.
                    if (total > 0 && done * 100L / total > percent) {
                        // With 200000 bytes in all, the first 16384 give 8 percent and a report;
                        // long arithmetic keeps done times 100 from overflowing an int past about
                        // 21 MB.
                        percent = (int) (done * 100L / total);
                        l.onProgress(url, done, total);
                    }
                }
            }
            // A cancel ends the loop early; the partial file is removed and no rename happens.
            if (isCancelled()) {
                part.delete();
                finished = true;
                l.onCancel(url);
                return;
            }
            // An older file at path is deleted first, since renameTo may not replace it; either
            // step failing ends the try as an IOException.
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("cannot write " + path);
            }
            finished = true;
            l.onComplete(url, path);
        } catch (Exception e) {
            // Every failure removes the part file; an exception raised after a cancel, such as
            // from an interrupted read, is reported as a cancel rather than a failure.
            part.delete();
            if (isCancelled()) {
                finished = true;
                l.onCancel(url);
            } else {
                failed = true;
                if (logging) Log.w("FileDownloader", url, e);
                // A first try under retry only marks failed, leaving run to try again.
                if (lastTry) {
                    finished = true;
                    l.onFailure(url, e);
                }
            }
        } finally {
            // Runs on every path, the early return for an existing file included, where connection
            // is still null.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * An interrupt of the running thread counts as a cancel, as does the flag.
     */
    private boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }
}
