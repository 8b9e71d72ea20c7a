/*
 * Links the sample viewer's page slider to SampleScrollViewActivity. Starting a drag shows a page
 * tooltip. Dragging refreshes the tooltip while it is visible, and releasing dismisses it and
 * scrolls to the chosen page. Programmatic progress changes scroll and update the bottom bar right
 * away.
 */
package unnamed;

import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;
import org.valrito.noorreader.util.AnalyticsUtil;

public final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SampleScrollViewActivity activity;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The page is looked up on every change, but the view only moves here when fromUser is
        // false.
        Page page = this.activity.documentModel.getPage(progress);
        PopupWindow toolTipWindow = this.activity.toolTipWindow;
        if (toolTipWindow != null && toolTipWindow.isShowing() && fromUser) {
            // During a drag, only the tooltip follows the finger. Scrolling waits until the touch
            // ends.
            SampleScrollViewActivity.showPageTooltip(this.activity, page);
        }

        if (!fromUser) {
            this.activity.scrollToPage(page, 0);
            this.activity.setBottomBarPage(page);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PopupWindow toolTipWindow = this.activity.toolTipWindow;
        if (toolTipWindow != null && toolTipWindow.isShowing()) {
            this.activity.toolTipWindow.dismiss();
        }

        int progress = seekBar.getProgress();
        // Clamps to the last page index. With 10 pages, a progress of 12 becomes 9.
        if (progress > (this.activity.documentModel.getCount() - 1)) {
            progress = (this.activity.documentModel.getCount() - 1);
        }

        this.activity.scrollToPage(this.activity.documentModel.getPage(progress), 0);
        // Writes the clamped value back, so the slider and the shown page agree.
        this.activity.bottomBar.pageSlider.setProgress(progress + 0);
        SampleScrollViewActivity sampleActivity = this.activity;
        sampleActivity.setBottomBarPage(sampleActivity.documentModel.getPage(progress));
        SeriesInfo seriesInfo = this.activity.document.getSeriesInfo();

        AnalyticsUtil.BookNavigationOrigin.PAGE_SEEK_BAR.name();
        seriesInfo.getId();
        seriesInfo.getTitle(TitleType.MAIN);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Shows the tooltip at drag start, which lets onProgressChanged refresh it while it is
        // showing.
        SampleScrollViewActivity sampleActivity = this.activity;
        SampleScrollViewActivity.showPageTooltip(sampleActivity, sampleActivity.getCurrentPage());
    }

    public PageSeekBarListener(SampleScrollViewActivity activity) {
        this.activity = activity;
    }
}
