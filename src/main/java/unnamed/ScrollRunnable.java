package unnamed;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.library.ui.view.PageView;

/**
 * Scrolls a page view so the line holding a character of its page comes to the top, moved by
 * extra pixels.
 */
public final class ScrollRunnable implements Runnable {
    public final PageView pageView;
    public final int offset;
    public final int extra;

    public ScrollRunnable(PageView pageView, int offset, int extra) {
        this.pageView = pageView;
        this.offset = offset;
        this.extra = extra;
    }

    @Override
    public void run() {
        pageView.scrollTo(0, (int) pageView.getCharPosition(offset, TextViewEx.LineVerticalPos.TOP).y + extra);
    }
}
