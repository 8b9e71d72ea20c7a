package unnamed;

import android.content.Context;

import org.valrito.noorreader.R;

/**
 * The hints of the older dashboard's tutorial, each with its own number (remembered as shown under
 * it, as the coach marks of CoachMarkPosition are) and its text.
 */
public enum TutorialItem {
    DASHBOARD_SEARCH(101, R.string.tutorial_dashboard_search),
    DASHBOARD_SDCARD(102, R.string.tutorial_dashboard_sdcard),
    DASHBOARD_STORE(103, R.string.tutorial_dashboard_store);

    private final int level;
    private final int textResId;

    TutorialItem(int level, int textResId) {
        this.level = level;
        this.textResId = textResId;
    }

    public int getLevel() {
        return level;
    }

    public AppContextHolder getHolder(Context context) {
        return new AppContextHolder(level, context, context.getString(textResId));
    }
}
