/*
 * Advances the reader's document list by a small pixel step on each run, but only while
 * auto-scroll is on and neither the selection toolbar nor the bottom bar is visible. It reads the
 * speed from the shared Configuration on every run and derives both the step size and the delay.
 * It also copies configuration.isScrolling() back into owner.autoScrollActive. It finishes by
 * posting the owner's scrollHideTask on the document view.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

public final class AutoScrollRunnable implements Runnable {
    public final ScrollViewActivity owner;

    @Override
    public final void run() {
        ScrollViewActivity scrollViewActivity = this.owner;
        // This runs only while auto scroll is on and neither the selection
        // toolbar nor the bottom bar is visible.
        if (scrollViewActivity.autoScrollActive && scrollViewActivity.selectionToolbar.getVisibility() != View.VISIBLE && this.owner.bottomBarSwitcher.getVisibility() != View.VISIBLE) {
            int scrollSpeed = Configuration.getInstance().getScrollSpeed() / 10;
            int maxSpeed = Configuration.maxScrollSpeed / 10;
            Configuration configuration = Configuration.getInstance();
            // Integer division throughout: with a configured speed of 120 and a maxScrollSpeed of
            // 300, scrollSpeed is 12 and maxSpeed is 30, so the delay is (30-12)*6 = 108 ms and
            // the step is 12/6+1 = 3 pixels; the +1 keeps the step at least 1.
            int delay = (maxSpeed - scrollSpeed) * 6;
            scrollSpeed = (scrollSpeed / 6) + 1;
            this.owner.autoScrollActive = configuration.isScrolling();
            if (this.owner.autoScrollActive) {
                ListView wrappedList = this.owner.documentView.getWrappedList();
                // Scrolls unless the end is reached, meaning the last adapter item is the last
                // visible one and its bottom fits within the list height.
                if (wrappedList.getChildAt(wrappedList.getChildCount() - 1) == null || this.owner.documentView.getLastVisiblePosition() != this.owner.documentView.getAdapter().getCount() - 1 || wrappedList.getChildAt(wrappedList.getChildCount() - 1).getBottom() > wrappedList.getHeight()) {
                    if (this.owner.touchReleased) {
                        wrappedList.scrollListBy(scrollSpeed);
                    }
                }
            }
            // This post happens even when isScrolling() has just turned auto-scroll off, as long
            // as the outer visibility check passed.
            this.owner.documentView.postDelayed(this.owner.scrollHideTask, delay);
        }
    }

    public AutoScrollRunnable(ScrollViewActivity scrollViewActivity) {
        this.owner = scrollViewActivity;
    }
}
