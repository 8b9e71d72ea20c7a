/*
 * Opens the reader at the contents node of a tapped row, passing the node's reference with the
 * app's link scheme to the deep link router.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.nbk.domain.TocNode;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.DeepLinkRouter;

/** Opens the book at the contents node picked in the filtered list. */
public final class FilteredTocClickListener implements AdapterView.OnItemClickListener {
    public final TocFragment fragment;

    public FilteredTocClickListener(TocFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter supplies TocNode rows, so the item at the tapped position is cast to
        // one.
        TocNode node = (TocNode) parent.getItemAtPosition(position);
        DeepLinkRouter.open(view.getContext(), view.getContext().getString(R.string.app_scheme),
                node.getReference());
    }
}
