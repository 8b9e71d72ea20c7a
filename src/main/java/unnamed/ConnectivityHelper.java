package unnamed;

import org.valrito.bookserivce.DownloadThread;

/**
 * Download addresses and the completion of downloads that ran outside the app's downloader.
 */
public class ConnectivityHelper {

    /**
     * What DownloadThread strips from an address to make a file path of it: the scheme separator,
     * which can't stand in a path ("https://host/a" becomes "httpshost/a").
     */
    public static String getInvalidChars() {
        return "://";
    }

    /**
     * Hands the download of url, finished in the file DownloadThread keeps it in, to the download
     * registry, whose listeners then take the file on.
     */
    public static void handleDownloadComplete(String url) {
        DownloadManager.getInstance().listener.onComplete(url, DownloadThread.getOutputPath(url));
    }
}
