package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/** Animation of view properties by value animators. */
public final class ViewAnimations {

    /** Puts the animator's current value into a property of the view, once per frame. */
    public interface Updater {
        void update(ValueAnimator animator, View view);
    }
}
