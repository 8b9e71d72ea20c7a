/*
 * Passes touch events on a Checkable view to the gesture detector only while the view is checked;
 * when unchecked it returns false, so the view handles the touch itself.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

public final class CheckedTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;


    public CheckedTouchListener(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view must implement Checkable; otherwise this cast throws ClassCastException.
        if (((Checkable) v).isChecked()) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return false;
        }
    }
}
