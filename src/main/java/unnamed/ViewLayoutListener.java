package unnamed;

import android.view.ViewTreeObserver;

import org.valrito.noorreader.search.SearchResultFragment;

/**
 * Keeps the collapsed height of the results' indexing panel equal to the status line of the
 * indexing bar, so only that line shows until the panel is pulled up.
 */
public final class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SearchResultFragment fragment;

    public ViewLayoutListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        int height = fragment.indexingBar.getMajorStatusHeight();
        if (height > 0 && fragment.slidingPanel.getPanelHeight() != height) {
            fragment.slidingPanel.setPanelHeight(height);
        }
    }
}
