package unnamed;

import android.view.MenuItem;

/**
 * Tells a callback when a menu item's action view (the search box) closes (start) and opens
 * (stop); both are let happen.
 */
public final class ActionExpandListener implements MenuItem.OnActionExpandListener {
    public final ActionExpandCallback callback;

    public ActionExpandListener(ActionExpandCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        callback.stop();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        callback.start();
        return true;
    }
}
