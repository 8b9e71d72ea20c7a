/*
 * Animator listener that mirrors running animators into the transition's currentAnimators list:
 * each start adds the animator, and each end removes it from both that list and the separate
 * animators collection passed in.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorTracker extends AnimatorListenerAdapter {

    public final Transition transition;

    public final AnimatorCollection animators;

    public AnimatorTracker(final Transition transition,
                           final AnimatorCollection animators) {
        this.transition = transition;
        this.animators = animators;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        this.animators.remove(animator);
        this.transition.currentAnimators.remove(animator);
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        this.transition.currentAnimators.add(animation);
    }

}
