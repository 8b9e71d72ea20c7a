/*
 * Loader listener for one tab of the store search pager. When the load succeeds, it relabels the
 * tab at its position with the result count and reapplies the regular font across the tab layout.
 */
package unnamed;

import androidx.loader.content.Loader;

import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.store.ui.StoreSearchActivity;

public final class SearchResultCallback implements Loader.OnLoadCompleteListener {
    public final StoreSearchActivity.SearchPagerAdapter adapter;
    public final int position;

    @Override
    public final void onLoadComplete(Loader loader, Object result) {
        StoreSearchActivity.SearchPagerAdapter adapter = this.adapter;
        int position = this.position;
        DataSource dataSource = (DataSource) result;
        // On error the tab keeps its current title.
        if (!dataSource.hasError()) {
            ((StoreSearchActivity) adapter.context).tabLayout.getTabAt(position).setText(adapter.getTitleWithCount(position, ((ApiListResult) result).getCount()));
            // The typeface is set again for the whole tab layout after the label changes.
            FontApplier.applyTypeface(((StoreSearchActivity) adapter.context).tabLayout, Font.REGULAR.getTypeface());
        }
    }

    public SearchResultCallback(final StoreSearchActivity.SearchPagerAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
