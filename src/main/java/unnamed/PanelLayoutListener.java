package unnamed;

import android.view.ViewTreeObserver;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.valrito.noorreader.search.SearchResultFragment;

/**
 * Hides the indexing panel again when a layout has shown it while the results asked it hidden.
 */
public final class PanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SearchResultFragment fragment;

    public PanelLayoutListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        if (fragment.panelHidden && fragment.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            fragment.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }
}
