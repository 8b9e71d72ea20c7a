/*
 * List view that, while the expanded flag is set, measures against a very large AT_MOST height and
 * fixes its layout height to the result. Otherwise it measures normally.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandedListView extends ListView {

    public boolean expanded = false;

    public ExpandedListView(Context context) {
        super(context);
    }

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // (1 << 24) - 1 is 16,777,215 px, which is far above any row total. setExpanded does not
        // request a layout itself, so a change shows only at the next measure pass.
        if (this.expanded) {
            // Let the list take the full height of all its items.
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (1 << 24) - 1, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
