/*
 * Overlay layout that erases two circles from its own drawing, one per anchor, and turns a
 * released tap into a call on one of three listeners depending on where it lands. Geometry and
 * listeners are public fields filled in from outside. onDraw reads the centers and radii, while
 * onTouchEvent tests the two rectangles, so both rectangles must be set before a tap is released.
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

class DoublePunchHoleView extends RelativeLayout {

    public final Paint paint = new Paint();

    public Rect holeRect;
    public Rect secondHoleRect;
    public int centerX;
    public int centerY;
    public float radius;

    public int secondCenterX;
    public int secondCenterY;
    public float secondRadius;

    public View.OnClickListener onHoleClickListener;
    public View.OnClickListener onOutsideClickListener;
    public View.OnClickListener onSecondHoleClickListener;

    public DoublePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // DST_OUT removes the already drawn pixels wherever this paint is applied, so each circle
        // becomes a see-through hole rather than a painted shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }


    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.drawCircle(secondCenterX, secondCenterY, secondRadius, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Tests run in the order first hole, neither hole, second hole, so a point inside
                // both rectangles goes to the first hole. If the matching listener is null, the
                // case falls through to default and the tap is not consumed.
                if (holeRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onHoleClickListener != null) {
                        onHoleClickListener.onClick(this);
                        return true;
                    }
                } else if (!holeRect.contains((int) event.getX(), (int) event.getY())&&!secondHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onOutsideClickListener != null) {
                        onOutsideClickListener.onClick(this);
                        return true;
                    }
                } else if (secondHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onSecondHoleClickListener != null) {
                        onSecondHoleClickListener.onClick(this);
                        return true;
                    }
                }
            default:
                return false;
        }
    }
}
