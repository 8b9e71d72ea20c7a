/*
 * Result listener that ignores every count and query it gets.
 */
package org.valrito.noorreader.search;

public final class NoOpResultListener implements SearchResultFragment.SearchResultListener {
    @Override
    public final void onSearchResult(int count, String query) {
        //Ignore
    }
}
