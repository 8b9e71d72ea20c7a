/*
 * Runs queued tooltips one after another: showNext takes the head of pending only when none is
 * showing, and each tooltip's delayed removal calls showNext again, so two never overlap.
 */
package unnamed;

import java.util.LinkedList;

/** Shows queued tooltips one at a time, each for its style's duration. */
public final class TooltipQueue {
    public static TooltipQueue instance;
    public final LinkedList<Tooltip> pending = new LinkedList<>();
    private Tooltip showing;

    public synchronized void showNext() {
        if (showing != null || pending.isEmpty())
            return;
        final Tooltip tooltip = showing = pending.poll();
        // A tooltip without a parent, or whose activity is finishing, is dropped and the next one
        // is tried at once.
        if (tooltip.parent == null || tooltip.activity.isFinishing()) {
            showing = null;
            showNext();
            return;
        }
        tooltip.parent.addView(tooltip.view);
        if (tooltip.listener != null)
            tooltip.listener.onShown(tooltip);
        // Removal runs on the view's thread after the style's duration in milliseconds; showing is
        // cleared under the queue's lock before the next one is taken.
        tooltip.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                tooltip.parent.removeView(tooltip.view);
                if (tooltip.listener != null)
                    tooltip.listener.onHidden(tooltip);
                synchronized (TooltipQueue.this) {
                    showing = null;
                }
                showNext();
            }
        }, tooltip.style.configuration.duration);
    }
}
