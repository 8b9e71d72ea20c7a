package unnamed;

import com.google.android.material.tabs.TabLayout;

import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.store.ui.StoreSearchActivity;

/**
 * Shows the number of authors found in the title of the search page's tab at position.
 */
public final class AuthorResultCallback implements ItemActionHost.ActionCallback {
    public final StoreSearchActivity.SearchPagerAdapter adapter;
    public final int position;

    public AuthorResultCallback(StoreSearchActivity.SearchPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onLoadComplete(ItemActionHost host, Object result) {
        TabLayout tabs = ((StoreSearchActivity) adapter.context).tabLayout;
        if (result instanceof ApiListResult && !((ApiListResult) result).hasError() && tabs.getTabAt(position) != null) {
            tabs.getTabAt(position).setText(adapter.getTitleWithCount(position, ((ApiListResult) result).getCount()));
            FontApplier.apply(tabs, Font.REGULAR.getTypeface());
        }
    }
}
