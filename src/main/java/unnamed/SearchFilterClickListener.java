/*
 * Toggles one filter row in a SearchFilterView and enforces the selection rules in its sparse
 * checked-positions map. Checking an exclusive category clears every other check. Checking a
 * non-exclusive one unchecks any exclusive rows. Unchecking row 0 is refused, and unchecking the
 * last checked row falls back to row 0. Every path except the refusal ends by telling the filter
 * adapter to redraw.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;

import org.valrito.android.widget.CheckedTextViewEx;
import org.valrito.noorreader.search.SearchFilterView;
import org.valrito.noorreader.search.service.SearchFilter;

public final class SearchFilterClickListener implements View.OnClickListener {
    public final SearchFilterView.FilterAdapter owner;
    public final CheckedTextViewEx checkedView;
    public final int index;

    public SearchFilterClickListener(SearchFilterView.FilterAdapter owner, CheckedTextViewEx checkedView, int index) {
        this.owner = owner;
        this.checkedView = checkedView;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        SearchFilterView.FilterAdapter adapter = owner;
        CheckedTextView ctv = checkedView;
        int i = index;
        // The view is flipped first and read back below, so isChecked holds the new state.
        ctv.setChecked(!ctv.isChecked());
        SearchFilterView searchFilterView = adapter.searchView;
        boolean isChecked = ctv.isChecked();
        if (isChecked) {
            // clear wipes every position, and the put below then re-adds only this row, leaving it
            // the sole check.
            if (((SearchFilter.Filter) searchFilterView.items.get(i)).category.isExclusive()) {
                searchFilterView.checkedPositions.clear();
            } else {
                // put on an existing key only changes its value and never the size, so this index
                // loop stays valid while writing.
                for (int k = 0; k < searchFilterView.checkedPositions.size(); k++) {
                    int position = searchFilterView.checkedPositions.keyAt(k);
                    if (((SearchFilter.Filter) searchFilterView.items.get(position)).category.isExclusive()) {
                        searchFilterView.checkedPositions.put(position, false);
                    }
                }
            }
            searchFilterView.checkedPositions.put(i, isChecked);
        } else if (i == 0) {
            // unchecking the first entry leaves the selection as it is
            ctv.setChecked(true);
            // The view was already flipped to unchecked, so it is set back directly; returning
            // here also skips the adapter refresh.
            return;
        } else {
            searchFilterView.checkedPositions.put(i, isChecked);
            // Unchecked rows stay in the map as false entries, so true values are counted. For
            // example, {0: false, 3: false} counts 0, and row 0 is checked again.
            int selectedCount = 0;
            for (int j = 0; j < searchFilterView.checkedPositions.size(); j++) {
                int position = searchFilterView.checkedPositions.keyAt(j);
                if (searchFilterView.checkedPositions.get(position, false)) {
                    selectedCount++;
                }
            }
            if (selectedCount == 0) {
                searchFilterView.checkedPositions.put(0, true);
            }
        }
        searchFilterView.filterAdapter.notifyDataSetChanged();
    }
}
