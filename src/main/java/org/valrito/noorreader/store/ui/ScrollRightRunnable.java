/*
 * Scrolls a horizontal scroll view to its right end when run, ignoring any exception;
 * BookDetailActivity posts it after filling its tag list.
 */
package org.valrito.noorreader.store.ui;

import android.view.View;
import android.widget.HorizontalScrollView;

public final class ScrollRightRunnable implements Runnable {

    public final HorizontalScrollView scroller;


    public ScrollRightRunnable(HorizontalScrollView scroller) {
        this.scroller = scroller;
    }

    @Override
    public final void run() {
        try {
            scroller.fullScroll(View.FOCUS_RIGHT);
        } catch (Exception ignored) {

        }
    }
}
