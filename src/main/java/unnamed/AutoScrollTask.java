/*
 * Runs one auto-scroll tick for the sample viewer. While auto-scrolling is on and the bottom bar
 * is hidden, it re-reads the scrolling setting and moves the list a few pixels unless the end is
 * fully shown. It then reposts the activity's hideRunnable. Higher speed settings give a larger
 * step and a shorter delay.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.sampleviewer.SampleScrollViewActivity;

public final class AutoScrollTask implements Runnable {

    public final SampleScrollViewActivity activity;

    public AutoScrollTask(SampleScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.autoScrolling && activity.pageBottomBarSwitcher.getVisibility() != View.VISIBLE) {
            int delay;
            // Speed is reduced to a beat in tens: a speed of 60 gives beat 6 and step 1 + 6/6 = 2
            // pixels. The delay is six times the gap between the maximum beat and this beat, so it
            // reaches zero at maximum speed.
            int beat = Configuration.getInstance().getScrollSpeed() / 10;
            delay = 6 * (Configuration.maxScrollSpeed / 10 - beat);
            int step = 1 + beat / 6;
            {
                activity.autoScrolling = Configuration.getInstance().isScrolling();
                if (activity.autoScrolling) {
                    final ListView lv = activity.documentView.getWrappedList();
                    // The list scrolls unless the end is reached. Scrolling happens when there is
                    // no last child, the last visible position is not the adapter's final item, or
                    // the last child's bottom still lies below the list height.
                    if ((lv.getChildAt(lv.getChildCount() - 1) == null || activity.documentView.getLastVisiblePosition() != activity.documentView.getAdapter().getCount() - 1 || (lv.getChildAt(lv.getChildCount() - 1).getBottom() > lv.getHeight())))
                        if (activity.mTouchUp) {
                            lv.scrollListBy(step);
                        }
                }
            }
            // The repost happens only inside the outer check, so once auto-scrolling is off or the
            // bottom bar is visible, this task queues nothing more.
            activity.documentView.postDelayed(activity.hideRunnable, delay);
        }
    }
}
