package unnamed;

import android.text.Layout;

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
        Layout layout = pageView.textView.getLayout();
        if (layout == null)
            return;
        int line = layout.getLineForOffset(Math.max(0, Math.min(offset, layout.getText().length())));
        int y = pageView.textView.getTop() + pageView.textView.getTotalPaddingTop() + layout.getLineTop(line);
        if (align == 1)
            y -= (pageView.getHeight() - (layout.getLineBottom(line) - layout.getLineTop(line))) / 2;
        pageView.scrollTo(0, Math.max(0, y));
    }
}
