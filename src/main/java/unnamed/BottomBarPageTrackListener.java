/*
 * Drives the paged sample reader's slider. Touch start shows a tooltip for the current page, and
 * drags update it only while it is showing. Release hides the tooltip, scrolls to the page at the
 * slider's position and refreshes the bottom bar. The progress value is used directly as the page
 * position in the document.
 */
package unnamed;

import android.widget.SeekBar;

import org.valrito.nbk.domain.Page;
import org.valrito.noorreader.sampleviewer.SamplePageViewActivity;

/**
 * The paged sample reader's page slider: while dragged it shows where the thumb points, on
 * release it turns to that page.
 */
public final class BottomBarPageTrackListener implements SeekBar.OnSeekBarChangeListener {
    public final SamplePageViewActivity activity;

    public BottomBarPageTrackListener(SamplePageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags with a showing tooltip update it; progress set by code is ignored here.
        if (fromUser && activity.toolTipWindow != null && activity.toolTipWindow.isShowing())
            SamplePageViewActivity.showToolTip(activity, activity.document.getPageByPosition(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        SamplePageViewActivity.showToolTip(activity, activity.getCurrentPage());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.toolTipWindow != null && activity.toolTipWindow.isShowing())
            activity.toolTipWindow.dismiss();
        // Reads the seek bar's progress at release rather than the last value seen in
        // onProgressChanged.
        Page page = activity.document.getPageByPosition(seekBar.getProgress());
        activity.scrollToPage(page, 0);
        activity.updateBottomBar(page);
    }
}
