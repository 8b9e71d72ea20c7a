/*
 * A second result listener that drops each count and query.
 */
package org.valrito.noorreader.search;

public final class NoOpResultListenerAlt implements SearchResultFragment.SearchResultListener {
    @Override
    public final void onSearchResult(int count, String query) {
        //Ignore
    }
}
