package unnamed;

import java.util.List;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.metadata.DocType;

/**
 * The metadata of one document (volume) of a book.
 */
public interface DocumentInfo extends Publication {

    /** The document id (NDID). */
    String getId();

    /** The id of the series the document belongs to (NDSID). */
    String getSeriesId();

    /** The ids of the document by scheme: NDID, NDSID, ISBN10, ISBN13. */
    List<Identifier> getIdentifiers();

    DocType getDocumentType();

    /** The document's place in its series. */
    int getSerialNo();

    String getOwner();

    String getPublishDate();

    String getPublishPlace();

    String getKeywords();

    Integer getPrintNumber();

    /** The creators with the given role; every creator for a null or empty role. */
    List<Creator> getCreators(String role);
}
