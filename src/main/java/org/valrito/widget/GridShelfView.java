package org.valrito.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The library's shelf: its books' covers in a grid.
 */
public class GridShelfView extends GridView {

    public GridShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the covers out again, e.g. after the screen turned. */
    public void relayout() {
        invalidateViews();
        requestLayout();
    }
}
