package unnamed;

import java.util.Locale;

/**
 * Document (volume) ids are "seriesId_NNN": the series id, an underscore and the volume number in
 * three digits.
 */
public final class DocumentIds {
    public static String formatVolume(int volume) {
        return String.format(Locale.US, "%03d", volume);
    }

    /**
     * An id without an underscore is a series id already and is returned as it is.
     */
    public static String getSeriesId(String documentId) {
        int i = documentId.lastIndexOf('_');
        return i < 0 ? documentId : documentId.substring(0, i);
    }

    /**
     * 0 when the id has no volume part.
     */
    public static int getVolumeNumber(String documentId) {
        int i = documentId.lastIndexOf('_');
        try {
            return i < 0 ? 0 : Integer.parseInt(documentId.substring(i + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
