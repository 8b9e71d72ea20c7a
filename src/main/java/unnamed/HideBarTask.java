package unnamed;

import org.valrito.noorreader.library.ui.PageViewActivity;

/** Runs once the paged reader's bars are up and laid out: shows its next coach mark, the bottom bar's. */
public final class HideBarTask implements Runnable {
    public final PageViewActivity activity;

    public HideBarTask(PageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && activity.coachMark != null && activity.getSupportActionBar().isShowing())
            activity.coachMarkHandle = activity.coachMark.showNext();
    }
}
