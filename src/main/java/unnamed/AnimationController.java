/*
 * Declares an animation contract: start, stop, reset, change and running queries, a duration, and
 * building an AnimatorSet.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;

public interface AnimationController {

    int getDuration();

    void start();

    void onAnimationStart(Animator animator);

    void stop();

    void onChange();

    void reset();

    boolean isRunning();

    AnimatorSet createAnimator();
}
