/*
 * Touch listener that, on each finger lift, measures the time since the owner's previous tap and
 * clears the owner's doubleTap flag when that gap falls outside 0 to 300 ms. It then runs the
 * owner's tap handler, sets the flag, and records the new tap time.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class ClickTimingListener implements View.OnTouchListener {
    public final PressTracker owner;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        PressTracker owner;
        long t0;
        boolean b;

        owner = this.owner;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            t0 = System.currentTimeMillis() - owner.lastTapTime;
            // taps more than 300 ms apart do not count as a double tap
            b = t0 >= 0 && t0 <= 300;
            b = !b;
            if (b) {
                owner.doubleTap = false;
            }
            owner.onTap();
            // The flag is set after onTap, so the next tap sees true only if it lands within the
            // window. For example, taps at 1000 and 1200 ms keep it true, while taps at 1000 and
            // 1500 ms clear it first.
            owner.doubleTap = true;
            owner.lastTapTime = System.currentTimeMillis();
        }

        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }

    public ClickTimingListener(final PressTracker owner) {
        this.owner = owner;
    }
}
