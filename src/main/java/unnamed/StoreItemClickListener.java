/*
 * Maps a tapped row's position to the book that the StoreView's adapter holds there and opens that
 * book's store detail screen.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.valrito.noorreader.view.StoreView;

/**
 * A tapped row of a StoreView opens its book's detail page.
 */
public final class StoreItemClickListener implements AdapterView.OnItemClickListener {
    private final StoreView view;

    public StoreItemClickListener(StoreView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        BookSeries item = StoreView.getAdapter(view).getItem(position);
        // The series id is passed as the string BookSeries holds, with the caller's context taken
        // from the StoreView.
        StoreViewHelper.openBookDetailActivity(0, view.getContext(), item.getId());
    }
}
