/*
 * Closes the results fragment's end-side filter drawer when filters are applied, then applies them
 * and runs the search again.
 */
package org.valrito.noorreader.search;

import android.view.Gravity;

import java.util.List;

import org.valrito.noorreader.search.service.SearchFilter;

public final class FilterChangeListener implements SearchFilterView.OnFilterListener {
    public final SearchResultFragment fragment;

    public FilterChangeListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFilterApplied(List<SearchFilter.Filter> filters) {
        fragment.filterDrawer.closeDrawer(Gravity.END);
        fragment.applyFilters(filters, true);
    }
}
