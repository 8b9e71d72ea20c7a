/*
 * Drives the continuous reader's slider, mapping progress to pages through the activity's
 * bookAdapter. A drag by the user updates the tooltip, and release hides it and scrolls. A
 * progress set by code scrolls at once. Each scroll also updates the bottom bar's page number.
 */
package unnamed;

import android.widget.SeekBar;

import org.valrito.nbk.domain.Page;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/**
 * The continuous reader's page slider: a drag shows the page under the thumb in a tooltip, letting
 * go (or a set position, e.g. from go-to-page) scrolls to that page.
 */
public final class BottomBarTrackListener implements SeekBar.OnSeekBarChangeListener {
    public final ScrollViewActivity activity;

    public BottomBarTrackListener(ScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ScrollViewActivity.showPageTooltip(activity, activity.getFirstVisiblePage());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before the book adapter exists no page can be looked up, so progress changes are
        // dropped.
        if (activity.bookAdapter == null)
            return;
        Page page = activity.bookAdapter.getPage(progress);
        // Drags only update the tooltip. A progress set by code scrolls unless the first visible
        // page already has that position, which avoids scrolling to the page already shown.
        if (fromUser)
            ScrollViewActivity.showPageTooltip(activity, page);
        else if (!samePage(page, activity.getFirstVisiblePage()))
            scrollTo(page);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.toolTipWindow != null && activity.toolTipWindow.isShowing())
            activity.toolTipWindow.dismiss();
        if (activity.bookAdapter != null)
            scrollTo(activity.bookAdapter.getPage(seekBar.getProgress()));
    }

    /**
     * Both the release path and a progress set by code end here, so the scroll and the bottom
     * bar's page number always change together.
     */
    private void scrollTo(Page page) {
        activity.scrollToPage(page, 0, 0, false);
        activity.bottomBar.setPageNo(page);
    }

    /**
     * Pages are compared by position. A null on either side counts as different, so a null first
     * visible page lets the scroll go ahead.
     */
    private static boolean samePage(Page a, Page b) {
        return a != null && b != null && a.getPosition() == b.getPosition();
    }
}
