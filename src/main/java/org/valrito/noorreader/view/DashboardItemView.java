/*
 * An ImageView whose measured size is forced to a square, using the height from normal measuring
 * for both width and height.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DashboardItemView extends ImageView {

    public DashboardItemView(Context context) {
        super(context);
    }

    public DashboardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both branches set the same size, so orientation does not change the result; a measured
        // size of 300 by 120 becomes 120 by 120.
        boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
