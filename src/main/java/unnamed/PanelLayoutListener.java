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

    /** Set once the panel has been asked to hide, until it moves, is hidden or is asked to show. */
    public boolean asked;

    @Override
    public final void onGlobalLayout() {
        SlidingUpPanelLayout.PanelState state = fragment.slidingPanel.getPanelState();
        if (!fragment.panelHidden || state == SlidingUpPanelLayout.PanelState.HIDDEN || state == SlidingUpPanelLayout.PanelState.DRAGGING) {
            asked = false;
        } else if (!asked) {
            // asked once while it rests: asking again before it moves would stop and restart the slide on every layout
            asked = true;
            fragment.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }
}
