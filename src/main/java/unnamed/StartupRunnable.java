package unnamed;

import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;

/**
 * Without an activity, the start-up work that needs the network (a guest token for the store);
 * with the store's series screen, its coach marks once the menu is laid out.
 */
public final class StartupRunnable implements Runnable {
    public final BaseSeriesActivity activity;

    public StartupRunnable() {
        this(null);
    }

    public StartupRunnable(BaseSeriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity == null) {
            StoreService.ensureGuestToken();
            return;
        }
        if (activity.isFinishing())
            return;
        NoorCoachMark coachMark = new NoorCoachMark(activity, activity.findViewById(android.R.id.content), NoorCoachMark.Type.SHOW_ALL);
        coachMark.addItem(activity.findViewById(R.id.action_display_mode), CoachMarkPosition.DISPLAY_ACTION);
        coachMark.addItem(activity.findViewById(R.id.action_search), CoachMarkPosition.SEARCH_ACTION);
        coachMark.showNext();
    }
}
