/*
 * Listens for a loader to finish and rewrites the title of one search tab with the count from the
 * result, then applies the regular font to the tab layout again.
 */
package unnamed;

import androidx.loader.content.Loader;

import com.google.android.material.tabs.TabLayout;

import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.store.ui.StoreSearchActivity;

/**
 * Shows the number of authors found in the title of the search page's tab at position.
 */
public final class AuthorResultCallback implements Loader.OnLoadCompleteListener {
    public final StoreSearchActivity.SearchPagerAdapter adapter;
    public final int position;

    public AuthorResultCallback(StoreSearchActivity.SearchPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onLoadComplete(Loader loader, Object result) {
        // The cast requires the adapter's context to be the StoreSearchActivity.
        TabLayout tabs = ((StoreSearchActivity) adapter.context).tabLayout;
        // An error result, a result that is not an ApiListResult, or a position with no tab leaves
        // the title unchanged.
        if (result instanceof ApiListResult && !((ApiListResult) result).hasError() && tabs.getTabAt(position) != null) {
            tabs.getTabAt(position).setText(adapter.getTitleWithCount(position, ((ApiListResult) result).getCount()));
            // Applied after the text change so the new title gets the regular font as well.
            FontApplier.apply(tabs, Font.REGULAR.getTypeface());
        }
    }
}
