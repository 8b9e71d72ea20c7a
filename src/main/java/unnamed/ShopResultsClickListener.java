/*
 * Opens the store's search screen for the title phrase held in the shop-count task's filter,
 * searching by book title.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.StoreSearchActivity;

/** The "show" action of the shop-count bar: searches the store for the same title phrase. */
public final class ShopResultsClickListener implements View.OnClickListener {
    public final ShopCountTask task;

    public ShopResultsClickListener(ShopCountTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        // The phrase is read from the task's filter at click time, so a later change to the filter
        // is what gets searched; with no phrase the query is empty.
        Object phrase = task.filter.filterValues.get(SeriesFilter.Filter.SEARCH_PHRASE);
        v.getContext().startActivity(new Intent(v.getContext(), StoreSearchActivity.class)
                .putExtra("SearchQuery", phrase == null ? "" : phrase.toString())
                .putExtra("SearchType", SearchType.BOOK_TITLE));
    }
}
