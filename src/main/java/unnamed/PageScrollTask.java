package unnamed;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.library.ui.view.PageView;

/**
 * Scrolls a page view to the line holding a character offset of its page: align 1 puts the line
 * in the middle of the view, any other value at the top.
 */
public final class PageScrollTask implements Runnable {
    public final PageView pageView;
    public final int offset;
    public final int align;

    public PageScrollTask(PageView pageView, int offset, int align) {
        this.pageView = pageView;
        this.offset = offset;
        this.align = align;
    }

    @Override
    public void run() {
        float y = pageView.getCharPosition(offset, TextViewEx.LineVerticalPos.TOP).y;
        if (align == 1)
            y -= (pageView.getHeight() - (pageView.getCharPosition(offset, TextViewEx.LineVerticalPos.BOTTOM).y - y)) / 2;
        pageView.scrollTo(0, Math.max(0, (int) y));
    }
}
