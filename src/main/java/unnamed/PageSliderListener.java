/*
 * Connects the paged reader's SeekBar to PageViewActivity, using progress values as page positions
 * that the activity's renderer resolves. A user drag only updates a tooltip. The page turns when
 * the touch ends, and also when code sets the progress to a page other than the current one.
 */
package unnamed;

import android.widget.SeekBar;

import org.valrito.nbk.domain.Page;
import org.valrito.noorreader.library.ui.PageViewActivity;

/**
 * The paged reader's page slider: a drag shows the page under the thumb in a tooltip, letting go
 * (or a set position, e.g. from go-to-page) turns to that page.
 */
public final class PageSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final PageViewActivity activity;

    public PageSliderListener(PageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        PageViewActivity.showPageToolTip(activity, activity.getCurrentPage());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a renderer there is no page to look up, so the change is ignored.
        if (activity.renderer == null)
            return;
        Page page = activity.renderer.getPage(progress);
        if (fromUser)
            PageViewActivity.showPageToolTip(activity, page);
        else if (!samePage(page, activity.getCurrentPage()))
            turnTo(page);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.toolTipWindow != null && activity.toolTipWindow.isShowing())
            activity.toolTipWindow.dismiss();
        if (activity.renderer != null)
            turnTo(activity.renderer.getPage(seekBar.getProgress()));
    }

    private void turnTo(Page page) {
        activity.scrollToPage(page, 0, 0, false);
        activity.updateBottomBar(page);
    }

    /**
     * Pages compare by position. If either page is null they count as different, so a null page
     * from the renderer still reaches turnTo.
     */
    private static boolean samePage(Page a, Page b) {
        return a != null && b != null && a.getPosition() == b.getPosition();
    }
}
