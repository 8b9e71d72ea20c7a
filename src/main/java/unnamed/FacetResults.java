package unnamed;

import java.util.LinkedList;

/**
 * The labels of a facet dimension, each with the number of matching documents under it.
 */
public final class FacetResults {
    public final LinkedList<FacetEntry> entries = new LinkedList<FacetEntry>();

    public static final class FacetEntry {
        public String label;
        public int count;
    }
}
