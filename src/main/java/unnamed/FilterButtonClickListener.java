/*
 * Opens, from the end side, the filter drawer of whichever results fragment the search activity
 * shows; any other fragment is ignored.
 */
package unnamed;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import org.valrito.noorreader.search.LibrarySearchActivity;
import org.valrito.noorreader.search.SearchFacetFragment;
import org.valrito.noorreader.search.SearchResultFragment;

/**
 * Opens the filter drawer of the content results or of the facet list on top of them.
 */
public final class FilterButtonClickListener implements View.OnClickListener {
    public final LibrarySearchActivity activity;

    public FilterButtonClickListener(LibrarySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Both fragment kinds hold a filterDrawer of their own, so each is cast before its drawer
        // is opened.
        Fragment fragment = activity.getCurrentFragment();
        // GravityCompat.END follows layout direction, so the drawer comes from the right in
        // left-to-right layouts and from the left in right-to-left ones.
        if (fragment instanceof SearchResultFragment) {
            ((SearchResultFragment) fragment).filterDrawer.openDrawer(GravityCompat.END);
        } else if (fragment instanceof SearchFacetFragment) {
            ((SearchFacetFragment) fragment).filterDrawer.openDrawer(GravityCompat.END);
        }
    }
}
