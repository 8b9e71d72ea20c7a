package unnamed;

import java.util.LinkedList;

import org.valrito.nse.common.Document.AbstractDocument;

/**
 * The hits of a search, each a document of modelClass, and the number of all matches.
 */
public final class SearchResult {
    public final Class modelClass;
    public int totalHits;
    public final LinkedList<Hit> hits = new LinkedList<Hit>();

    public SearchResult(Class modelClass) {
        this.modelClass = modelClass;
    }

    public static final class Hit {
        public AbstractDocument document;
    }
}
