/*
 * Animates one view by acting as its own update listener: on each frame onAnimationUpdate writes
 * the animated float either into alpha or into both scale axes.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/** Animates one view's scale (both axes) or alpha between two values. */
public final class ViewAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private final View view;
    private boolean alpha;

    public ViewAnimator(View view) {
        this.view = view;
        addUpdateListener(this);
    }

    public void setScale(float from, float to) {
        // The flag is read on every frame, so whichever of setScale or alpha was called last
        // decides the property.
        alpha = false;
        setFloatValues(from, to);
    }

    public void alpha(float from, float to) {
        alpha = true;
        setFloatValues(from, to);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        if (alpha) {
            view.setAlpha(value);
        } else {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    }
}
