package unnamed;

import java.util.List;

/**
 * A series of documents as the library holds it.
 */
public interface DocumentSeries {

    /** The metadata of the series' documents the library holds. */
    List<DocumentInfo> getDocumentsInfo();
}
