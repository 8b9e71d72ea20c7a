package unnamed;

import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.QueryWrapperFilter;

/**
 * Narrows a search to the documents under the chosen labels of the doc_id_facet dimension (the
 * books of the facet list); labels added add up.
 */
public final class DrillDownFilter {
    public final DrillDownQuery query = new DrillDownQuery(new FacetsConfig());

    public void add(String label) {
        query.add("doc_id_facet", label);
    }

    public Filter getFilter() {
        return new QueryWrapperFilter(query);
    }
}
