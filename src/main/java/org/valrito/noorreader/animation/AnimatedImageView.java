/*
 * An ImageView that draws its image as usual and then lets an optional PageAnimator paint over the
 * same canvas. PageSwitcher sets the animator and invalidates this view once per frame; with no
 * animator it behaves as a plain ImageView.
 */
package org.valrito.noorreader.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.PageAnimator;

public class AnimatedImageView extends ImageView {

    private PageAnimator animator;

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimator(PageAnimator animator) {
        this.animator = animator;
    }

    public PageAnimator getAnimator() {
        return animator;
    }


    @Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            animator.draw(canvas);
        }
    }

}
