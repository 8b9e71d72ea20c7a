/*
 * Image view that paints a TrailAnimator's state over its own image on every draw, once an
 * animator is attached. The first draw prepares and starts the animator. Each draw then fills the
 * shadow color, draws the old page and the animator's frame, and, while the animator runs, draws a
 * shadow-colored mask quadrilateral. Without an animator it draws like a plain ImageView.
 */
package org.valrito.appearancee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.TrailAnimator;

public class AnimatedImageView extends ImageView {
    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrailAnimator animator;

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TrailAnimator trail;
        if ((trail = this.animator) != null) {
            // One-time setup guarded by prepared, so the animation starts only when the view is
            // first drawn.
            if (!trail.prepared) {
                trail.prepared = true;
                trail.frameWidth = trail.computeWidth();
                trail.prepare();
                trail.start();
            }

            // Paint order matters. The background comes first, then the page beneath, hidden after
            // completion when hideWhenCompleted is set, then the frame. The mask goes last so it
            // covers everything.
            canvas.drawColor(trail.shadowColor);
            Rect bounds;
            (bounds = new Rect()).left = 0;
            bounds.top = 0;
            // The old page is stretched into a rectangle as tall as the new page (0 if there is
            // none) and as wide as computeWidth.
            bounds.bottom = trail.newPage == null ? 0 : trail.newPage.getHeight();
            bounds.right = trail.computeWidth();
            Paint paint = new Paint();

            // Drawing errors, such as a missing page, are ignored so that the frame and mask still
            // draw.
            try {
                if (!trail.stopped || !trail.hideWhenCompleted) {
                    if (!trail.oldPage.isRecycled()) {
                        canvas.drawBitmap(trail.oldPage, null, bounds, null);
                    }
                }
            } catch (Exception ignored) {}
            try {
                trail.drawFrame(canvas, bounds, paint);
            } catch (Exception ignored) {
            }
            // Closed path through the four corners, drawn only while the mask is enabled and the
            // animator has not stopped.
            if (trail.maskEnabled && !trail.stopped) {
                trail.maskPaint.setColor(trail.shadowColor);
                Path path;
                (path = new Path()).moveTo(trail.topLeft.x, trail.topLeft.y);
                path.lineTo(trail.topRight.x, trail.topRight.y);
                path.lineTo(trail.bottomRight.x, trail.bottomRight.y);
                path.lineTo(trail.bottomLeft.x, trail.bottomLeft.y);
                path.lineTo(trail.topLeft.x, trail.topLeft.y);
                canvas.drawPath(path, trail.maskPaint);
            }
        }

    }

    public TrailAnimator getAnimator() {
        return this.animator;
    }

    public void setAnimator(TrailAnimator animator) {
        this.animator = animator;
    }
}
