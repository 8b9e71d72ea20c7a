package unnamed;

import org.valrito.noorreader.library.ui.ScrollViewActivity;

/** Runs once the continuous reader's bars are up and laid out: shows its next coach mark. */
public final class DelayedChromeTask implements Runnable {
    public final ScrollViewActivity activity;

    public DelayedChromeTask(ScrollViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && activity.coachMark != null && activity.getSupportActionBar().isShowing())
            activity.coachMark.showNext();
    }
}
