/*
 * Forwards each ValueAnimator frame to one of two targets chosen by kind. Kind 0 hands the
 * animated fraction to a FractionTarget. Other kinds set the FadeController's view alpha to the
 * animated value.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
    /** 0: FractionTarget, otherwise FadeController */
    public final int kind;
    public final Object target;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0 :
                FractionTarget fractionTarget = (FractionTarget) target;
                fractionTarget.applyFraction(animation.getAnimatedFraction());
                break;
            default :
                FadeController fade = (FadeController) target;
                // The cast requires a float-valued animator such as one from ofFloat; an int
                // animator would throw ClassCastException here.
                float alpha = (Float) animation.getAnimatedValue();
                fade.targetView.setAlpha(alpha);
                break;
        }
    }

    public AnimatorUpdateAdapter(int encoded, Object target) {
        this.kind = encoded;
        this.target = target;
    }
}
