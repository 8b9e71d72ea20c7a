package unnamed;

/**
 * What a book download has been asked for.
 */
public enum DownloadFlag {
    /** Its file is to be downloaded: the download is queued or under way. */
    DOWNLOAD
}
