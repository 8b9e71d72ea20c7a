/*
 * Builds the circular reveal animation for a CircularRevealWidget: a property animator moves the
 * widget's reveal info to the target center and radius, and on Lollipop or newer it plays together
 * with a platform reveal clip from the current radius.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimator {

    /**
     * f and f2 are the center x and y, f3 the end radius; the platform animator truncates the
     * center, so 10.7 becomes 10.
     */
    public static Animator createCircularReveal(CircularRevealWidget revealView, float f, float f2, float f3) {
        ObjectAnimator ofObject = ObjectAnimator.ofObject(
                revealView,
                CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(f, f2, f3)});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The start radius comes from the widget's current reveal info, which must be set
            // beforehand or the method throws.
            CircularRevealWidget.RevealInfo revealInfo = revealView.getRevealInfo();
            if (revealInfo != null) {
                Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(
                        (View) revealView,
                        (int) f,
                        (int) f2,
                        revealInfo.radius,
                        f3);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{ofObject, createCircularReveal});
                return animatorSet;
            }
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        return ofObject;
    }
}
