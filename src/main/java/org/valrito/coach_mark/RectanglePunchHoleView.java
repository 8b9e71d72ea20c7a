/*
 * Overlay layout that erases one rounded rectangle from its drawing and sends each released tap to
 * the rectangle listener or the outside listener. The same holeRect drives both drawing and hit
 * testing, so the tappable area matches the cut-out apart from its rounded corners.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class RectanglePunchHoleView extends RelativeLayout {

    public final Paint paint = new Paint();

    public RectF holeRect;
    public float cornerRadius;

    public View.OnClickListener onRectClickListener;
    public View.OnClickListener onOutsideClickListener;

    public RectanglePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Touch coordinates are cast to int before the float containment test, so a tap at
                // 10.9 is tested as 10. A null listener lets the case fall into default and return
                // false.
                if (holeRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onRectClickListener != null) {
                        onRectClickListener.onClick(this);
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
        canvas.drawRoundRect(holeRect, cornerRadius, cornerRadius, paint);
    }
}
