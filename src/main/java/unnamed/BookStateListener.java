package unnamed;

/**
 * Told when a volume's download or import changes.
 */
public interface BookStateListener {

    enum BookStateChange {
        /** A step started, ended or failed. */
        STATE_CHANGE,
        /** The content (e.g. the progress) changed. */
        CONTENT_CHANGE
    }

    void onBookStateChanged(BookDownload download, BookStateChange change);
}
