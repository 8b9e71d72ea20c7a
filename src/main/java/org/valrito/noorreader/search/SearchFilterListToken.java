package org.valrito.noorreader.search;

import java.util.List;

import org.valrito.noorreader.search.service.SearchFilter;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing keeps the List<Filter> type argument at runtime, so SearchFacetFragment can parse
 * the JSON filter list.
 */
public final class SearchFilterListToken extends TypeToken<List<SearchFilter.Filter>> {
}
