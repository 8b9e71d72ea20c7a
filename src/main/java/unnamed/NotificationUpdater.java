package unnamed;

import android.app.Activity;
import android.view.View;

import org.valrito.bookserivce.AppNotificationManager;
import org.valrito.noorreader.R;

/**
 * Shows the library's notification button while a notification waits, with the first one's
 * message as its description.
 */
public class NotificationUpdater implements Runnable {

    private final Activity activity;

    public NotificationUpdater(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View view = activity.findViewById(R.id.notification);
        if (view == null)
            return;
        NotificationMessage head = AppNotificationManager.getInstance().getHeadNotification();
        view.setVisibility(head != null ? View.VISIBLE : View.GONE);
        view.setContentDescription(head != null ? head.getMessage() : null);
    }
}
