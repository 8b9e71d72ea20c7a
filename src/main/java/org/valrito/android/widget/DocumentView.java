/*
 * Contract for a view that scrolls in ScrollType steps, exposes its underlying View, reports
 * whether it is ready and forwards gestures to a supplied listener.
 */
package org.valrito.android.widget;

import android.view.GestureDetector;
import android.view.View;

public interface DocumentView {
    public boolean canScroll(ScrollType type);

    public View getView();

    public boolean isReady();

    public boolean scroll(ScrollType type);

    public void setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener);

    public enum ScrollType {
        ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, HOME, END, NEXT_PAGE, PREV_PAGE;
    }
}
