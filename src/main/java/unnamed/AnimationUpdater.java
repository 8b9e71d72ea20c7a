/*
 * On each frame of the animation it listens to, invalidates the parent of the view reached as
 * this$0.d through host, which must be an l$c, so that parent redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.app.l$c;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedHost host;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ((View) ((l$c) host).this$0.d.getParent()).invalidate();
    }

    public AnimationUpdater(l$c host, View view) {
        this.host = host;
    }
}
