package unnamed;

/**
 * What the older import screen hears of the files it imports.
 */
public final class ImportEvents {

    private ImportEvents() {
    }

    public interface ImportListener {
        /** The file is in the library. */
        void onFileImported(String path);

        /** The file has left the list of files to import (it is in the library). */
        void onFileRemoved(String path);

        void onFileFailed(String path);

        void onDownloadFailed(String id, DownloadInfo downloadInfo);
    }
}
