/*
 * Overlay layout that erases one circle from its drawing and reports each released tap as either a
 * hole tap or an outside tap. The center, radius and hole rectangle are public fields that must be
 * set before drawing and touch handling.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class PunchHoleView extends RelativeLayout {

    public final Paint paint = new Paint();

    public Rect holeRect;
    public int centerX;
    public int centerY;
    public float radius;

    public View.OnClickListener onHoleClickListener;
    public View.OnClickListener onOutsideClickListener;

    public PunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down event is what makes the matching up event arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // The hit test uses the rectangle, not the circle, so a tap in a corner of the
                // rectangle outside the drawn circle still counts as a hole tap. With a null
                // listener, control falls into default and returns false.
                if (holeRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onHoleClickListener != null) {
                        onHoleClickListener.onClick(this);
                        return true;
                    }
                } else {
                    if (onOutsideClickListener != null) {
                        onOutsideClickListener.onClick(this);
                        return true;
                    }
                }
            default:
                return false;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
