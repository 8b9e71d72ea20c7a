/*
 * Follows one touch gesture at a time over the list's rows. DOWN picks the row under the finger if
 * canDismiss allows it. MOVE becomes a sideways swipe once past the touch slop, sliding and fading
 * the row. UP or CANCEL animates the row out or back. The row, position, start point, velocity
 * tracker and swiping flag last for one gesture, and reset() clears them. Only a swiping MOVE
 * returns true, which leaves taps and vertical scrolls to the list.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways out of a ListView: a row moved past half its width, or
 * flung, is animated away and handed to the callbacks; a shorter swipe springs back.
 */
public final class SwipeToDismissTouchListener implements View.OnTouchListener {
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop, minFling;
    private final long duration;
    private float downX, downY;
    private boolean swiping;
    private int position = ListView.INVALID_POSITION;
    private View row;
    private VelocityTracker velocity;

    public SwipeToDismissTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration config = ViewConfiguration.get(listView.getContext());
        slop = config.getScaledTouchSlop();
        // The fling threshold, in pixels per second, is the system minimum fling velocity times
        // 16.
        minFling = config.getScaledMinimumFlingVelocity() * 16;
        // Both the slide-out and the spring-back take the platform's short animation time.
        duration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to the view this listener is set on, while findRow
                // tests them against the list children's hit rects. The listener must therefore be
                // set on listView itself.
                row = findRow((int) event.getX(), (int) event.getY());
                if (row != null) {
                    position = listView.getPositionForView(row);
                    if (!callbacks.canDismiss(position)) {
                        row = null;
                        // False is returned here as well as below, so the list still gets the down
                        // event for its own clicks and scrolling.
                        return false;
                    }
                    // Raw screen coordinates are used, so moving the row does not shift the
                    // starting point.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocity = VelocityTracker.obtain();
                    velocity.addMovement(event);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null)
                    return false;
                velocity.addMovement(event);
                float dx = event.getRawX() - downX;
                // A swipe starts when the sideways distance passes the slop and the vertical drift
                // stays under half of it. For example, with a slop of 16 and dx of 30, a dy of 10
                // starts a swipe, but a dy of 20 does not.
                if (!swiping && Math.abs(dx) > slop && Math.abs(event.getRawY() - downY) < Math.abs(dx) / 2) {
                    swiping = true;
                    // This stops parent views from taking the gesture. A copied CANCEL is also
                    // sent to the list so that it drops any press or scroll it had begun.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    row.setTranslationX(dx);
                    // The alpha falls linearly and reaches 0 at half the row width. For example,
                    // with a width of 400, a dx of 100 gives an alpha of 0.5.
                    row.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / row.getWidth()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (row != null && swiping) {
                    velocity.addMovement(event);
                    // 1000 makes the velocities pixels per second.
                    velocity.computeCurrentVelocity(1000);
                    float movedX = event.getRawX() - downX, vx = velocity.getXVelocity();
                    // The row is dismissed if it moved past half its width (integer division). It
                    // is also dismissed by a fling that reaches minFling, is faster across than up
                    // or down, and points the same way as the movement (vx * movedX > 0).
                    boolean dismiss = Math.abs(movedX) > row.getWidth() / 2
                            || (Math.abs(vx) >= minFling && Math.abs(vx) > Math.abs(velocity.getYVelocity()) && vx * movedX > 0);
                    animate(row, position, dismiss, movedX > 0);
                }
                // reset runs on every UP, even without a swipe, so the tracker obtained on DOWN is
                // recycled.
                reset();
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (row != null)
                    animate(row, position, false, false);
                reset();
                return false;
        }
        return false;
    }

    private void animate(final View view, final int position, final boolean dismiss, boolean right) {
        view.animate().translationX(dismiss ? (right ? view.getWidth() : -view.getWidth()) : 0)
                .alpha(dismiss ? 0f : 1f).setDuration(duration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Only a dismissed row reaches the callback; a row that springs back ends
                        // silently.
                        if (!dismiss)
                            return;
                        // The row's position and alpha are restored before the callback, since
                        // ListView may reuse this view for other items.
                        view.setTranslationX(0);
                        view.setAlpha(1f);
                        callbacks.onDismiss(listView, new int[]{position});
                    }
                });
    }

    private View findRow(int x, int y) {
        Rect rect = new Rect();
        // Only the children on screen are searched. A touch that hits none of them leaves row null
        // for the whole gesture.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y))
                return child;
        }
        return null;
    }

    private void reset() {
        // velocity is null when DOWN found no row or the row could not be dismissed.
        if (velocity != null)
            velocity.recycle();
        velocity = null;
        swiping = false;
        row = null;
        position = ListView.INVALID_POSITION;
    }
}
