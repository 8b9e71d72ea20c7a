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

    public static class DownloadListenerAdapter implements DownloadListener {
    }

    public final String url;
    public final String path;
    public DownloadListener listener;
    public boolean logging;
    /**
     * When false, a file already at path counts as downloaded.
     */
    public boolean overwrite;
    public volatile boolean started, cancelled, finished, failed;

    public FileDownloader(String url, String path) {
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        started = true;
        DownloadListener l = listener != null ? listener : new DownloadListenerAdapter();
        File file = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            if (!overwrite && file.exists()) {
                finished = true;
                l.onComplete(url, path);
                return;
            }
            l.onConnecting(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FileNotFoundException(url + ": HTTP " + connection.getResponseCode());
            }
            int total = connection.getContentLength();
            file.getAbsoluteFile().getParentFile().mkdirs();
            if (total > 0 && file.getAbsoluteFile().getParentFile().getUsableSpace() <= total) {
                throw new InsufficientSpaceException();
            }
            l.onStart(url, total);
            int done = 0, percent = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                for (int n; !isCancelled() && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported once per whole percent.
                    if (total > 0 && done * 100L / total > percent) {
                        percent = (int) (done * 100L / total);
                        l.onProgress(url, done, total);
                    }
                }
            }
            if (isCancelled()) {
                part.delete();
                finished = true;
                l.onCancel(url);
                return;
            }
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("cannot write " + path);
            }
            finished = true;
            l.onComplete(url, path);
        } catch (Exception e) {
            part.delete();
            finished = true;
            if (isCancelled()) {
                l.onCancel(url);
            } else {
                failed = true;
                if (logging) Log.w("FileDownloader", url, e);
                l.onFailure(url, e);
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }
}
