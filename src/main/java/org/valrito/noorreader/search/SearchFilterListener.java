/*
 * Links the filter drawer to its fragment: applying filters closes the END-side drawer, then
 * reruns applyFilters with the new list, which starts a fresh search.
 */
package org.valrito.noorreader.search;

import java.util.List;

import androidx.core.view.GravityCompat;

import org.valrito.noorreader.search.service.SearchFilter;

public final class SearchFilterListener implements SearchFilterView.OnFilterListener {
    public final SearchFacetFragment owner;

    public SearchFilterListener(SearchFacetFragment frag) {
        this.owner = frag;
    }

    @Override
    public void onFilterApplied(List<SearchFilter.Filter> filters) {
        owner.filterDrawer.closeDrawer(GravityCompat.END);
        owner.applyFilters(filters, true);
    }
}
