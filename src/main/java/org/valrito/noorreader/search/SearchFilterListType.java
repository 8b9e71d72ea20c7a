package org.valrito.noorreader.search;

import java.util.List;

import org.valrito.noorreader.search.service.SearchFilter;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing keeps the List<SearchFilter.Filter> type argument at runtime for JSON reading.
 */
public final class SearchFilterListType extends TypeToken<List<SearchFilter.Filter>> {
}
