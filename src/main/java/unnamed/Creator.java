package unnamed;

import java.util.List;

import org.valrito.util.Language;

/**
 * A person or body that made a document: author, translator or publisher.
 */
public interface Creator {

    /** The creator's id (NAID). */
    String getNAID();

    String getName();

    /** Other forms of the name. */
    String getOtherNames();

    Language getLanguage();

    /** The roles the creator has in the document. */
    List<String> getRoles();

    boolean isMainAuthor();
}
