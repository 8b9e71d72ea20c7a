package org.valrito.noorreader.store;

import android.database.DataSetObservable;

import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.store.model.SeriesFilter;

import unnamed.ApiListResult;

/**
 * The search of the older store list (StoreView): the words asked for, the part of the store they
 * are looked for in (the domain: a SearchType's name) and the range of the page to load. It runs
 * on the store's book list and hands each page to its observers: onChanged when a page arrived
 * (getResult), onInvalidated when it failed.
 */
public class SearchEngine extends DataSetObservable {
    private final SeriesFilter filter = new SeriesFilter();
    private SeriesFilter.Type area = SeriesFilter.Type.BOTH;
    private int start;
    private int count;
    private ApiListResult result;

    /**
     * The store is asked for query (an empty one lists the whole store). Returns whether terms hold
     * a word to search for, that is whether the list shows a search rather than the store.
     */
    public boolean setQuery(String query, String terms) {
        String text = query == null ? "" : query.trim();
        if (text.isEmpty())
            filter.filterValues.remove(SeriesFilter.Filter.SEARCH_PHRASE);
        else
            filter.putFilterValue(SeriesFilter.Filter.SEARCH_PHRASE, text);
        return terms != null && !terms.trim().isEmpty();
    }

    /**
     * BOOK_TITLE looks in the books' titles, BOOK_AUTHOR in their authors' names; any other domain
     * (an empty one) in both.
     */
    public void setDomain(String domain) {
        if (SearchType.BOOK_TITLE.name().equals(domain))
            area = SeriesFilter.Type.BOOK;
        else if (SearchType.BOOK_AUTHOR.name().equals(domain))
            area = SeriesFilter.Type.AUTHOR;
        else
            area = SeriesFilter.Type.BOTH;
    }

    /** The page to load next: count books from the start-th (0 is the first). */
    public void setRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    /**
     * Loads the page from the store; a network call, so not on the main thread. Null or an error
     * result when it failed.
     */
    public ApiListResult search() {
        StoreService service = StoreService.getInstance();
        StoreService.RequestParams params = service.pageParams(start, count, false);
        params.putParam(area.getValue(), "SearchArea");
        StoreService.addFilters(filter, params);
        return StoreService.toDataResult(service.contentApi.getBookListAllInOne(params.values));
    }

    /** Keeps page as the last result and tells the observers. */
    public void publish(ApiListResult page) {
        result = page;
        if (page == null || page.hasError())
            notifyInvalidated();
        else
            notifyChanged();
    }

    public ApiListResult getResult() {
        return result;
    }
}
