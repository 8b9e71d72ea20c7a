package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;

/**
 * A change of the app's notifications shows on the library screen.
 */
public class NotificationObserver extends DataSetObserver {

    private final Activity activity;

    public NotificationObserver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.runOnUiThread(new NotificationUpdater(activity));
    }

    @Override
    public void onInvalidated() {
        onChanged();
    }
}
