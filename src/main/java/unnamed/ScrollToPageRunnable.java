package unnamed;

import org.valrito.nbk.domain.Page;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;

/**
 * Brings a page of the sample's continuous view to the top, at an offset into its text, and
 * shows it on the bottom bar.
 */
public final class ScrollToPageRunnable implements Runnable {
    public final SampleScrollViewActivity activity;
    public final Page page;
    public final int offset;

    public ScrollToPageRunnable(SampleScrollViewActivity activity, Page page, int offset) {
        this.activity = activity;
        this.page = page;
        this.offset = offset;
    }

    @Override
    public void run() {
        activity.documentView.scrollToPosition(page.getPosition(), offset, 0);
        activity.setBottomBarPage(page);
    }
}
