/*
 * Maps each tutorial step to the view it points at. The three dashboard steps get the views passed
 * in, any other item gets null, and the activity argument is not kept.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The dashboard tutorial's views: the search box, the memory card button and the store button.
 */
public class DashboardTutorialCallback implements TutorialCallback {

    private final View search;
    private final View sdcard;
    private final View store;

    public DashboardTutorialCallback(Activity activity, View search, View sdcard, View store) {
        this.search = search;
        this.sdcard = sdcard;
        this.store = store;
    }

    @Override
    public View getTarget(TutorialItem item) {
        switch (item) {
            case DASHBOARD_SEARCH:
                return search;
            case DASHBOARD_SDCARD:
                return sdcard;
            case DASHBOARD_STORE:
                return store;
            default:
                return null;
        }
    }
}
