/*
 * A TableLayout whose measured width is recomputed from its own measured height, using one
 * width-to-height ratio in portrait and another in landscape; layout itself is left to
 * TableLayout.
 */
package org.valrito.splash;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class SplashLayout extends TableLayout {

    public SplashLayout(Context context) {
        this(context, null);
    }

    public SplashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure pass must run first so getMeasuredHeight() holds the height the ratio
        // is applied to; the width it measured is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the measured height at a fixed aspect ratio per orientation
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: a measured height of 1161 gives width 812. The float divisor keeps the
            // fraction until the int cast truncates it.
            setMeasuredDimension((int) (getMeasuredHeight() * 812 / 1161f), getMeasuredHeight());
        } else {
            // Here a measured height of 819 gives width 1168.
            setMeasuredDimension((int) (getMeasuredHeight() * 1168 / 819f), getMeasuredHeight());
        }
    }
}
