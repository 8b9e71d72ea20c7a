/*
 * Animation that sets a swipe-refresh layout's progress to one minus the interpolated time, so
 * progress runs from 1 at the start to 0 at the end.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeProgressAnimation extends Animation {
    public final SwipeRefreshLayout layout;

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        layout.setAnimationProgress(1 - interpolatedTime);
    }

    public SwipeProgressAnimation(SwipeRefreshLayout layout) {
        super();

        this.layout = layout;
    }
}
