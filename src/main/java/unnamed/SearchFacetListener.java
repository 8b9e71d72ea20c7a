package unnamed;

import java.util.List;

import org.valrito.noorreader.search.service.SearchFilter;

/**
 * Host of the facet list: a document picked from the list, or "show all" with the current filters.
 */
public interface SearchFacetListener {
    void onShowAllResults(List<SearchFilter.Filter> filters);

    void onDocumentSelected(String docId);
}
