package unnamed;

/**
 * Names of a book's files: a document (volume) is the series' source name, an underscore and the
 * volume number ("seriesId_001").
 */
public final class BookFiles {

    /** The source (series) a document belongs to. */
    public static String getSourceName(String documentId) {
        return DocumentIds.getSeriesId(documentId);
    }

    /** The document id of a volume of a series. */
    public static String getSourceName(String seriesId, int volume) {
        return seriesId + "_" + DocumentIds.formatVolume(volume);
    }
}
