/*
 * Opens the facet list over a SearchResultFragment when its facet control is clicked. The current
 * query, plus the active filters as JSON when there are any, are given to the new
 * SearchFacetFragment as arguments. The new fragment is added on top of the results container and
 * pushed on the back stack. Its two answers pop that entry and call applyFilters with a search:
 * either with the chosen filters, or with one BOOK filter built from a picked document's series.
 */
package org.valrito.noorreader.search;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.SearchFilter;

import unnamed.DocumentIds;
import unnamed.SearchFacetListener;
import unnamed.Series;

public final class FacetClickListener implements View.OnClickListener {
    public final SearchResultFragment fragment;

    public FacetClickListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The control is set with clickToggles false, so it does not check itself and is checked
        // here by hand.
        fragment.facetCheckBox.setChecked(true);
        String query = fragment.query;
        List<SearchFilter.Filter> filters = fragment.activeFilters;
        final SearchFacetFragment dialog = new SearchFacetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_query", query);
        // An empty filter list is left out, the same way newInstance does it, so the facet list
        // sees no "search_filters" key.
        if (filters != null && filters.size() > 0) {
            bundle.putString("search_filters", AppGson.gson.toJson(filters));
        }
        dialog.setArguments(bundle);
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        // Both answers close the facet list and search again in the results under it.
        dialog.host = new SearchFacetListener() {
            @Override
            public void onShowAllResults(List<SearchFilter.Filter> filters) {
                fragmentManager.popBackStack();
                fragment.applyFilters(filters, true);
            }

            @Override
            public void onDocumentSelected(String docId) {
                // The series is looked up only for its title; if it is unknown, the series id
                // itself is used as the title.
                String seriesId = DocumentIds.getSeriesId(docId);
                Series series = LibraryDataProvider.getInstance().getSeries(seriesId);
                fragmentManager.popBackStack();
                List<SearchFilter.Filter> book = Arrays.asList(new SearchFilter.Filter(SearchFilter.Category.BOOK, seriesId,
                        series == null ? seriesId : series.getTitle(), 1));
                // the filter list shows the picked book, as for a search started on one book
                fragment.filterView.loadFilters(book);
                fragment.applyFilters(book, true);
            }
        };
        // Queued transactions are run first, so the back stack is up to date before the facet
        // fragment is pushed.
        fragmentManager.executePendingTransactions();
        // add the facet fragment over the results and put it on the back stack
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.resultFragment, dialog, null);
        transaction.addToBackStack("LibrarySearchFacetFragment");
        transaction.commit();
    }

}
