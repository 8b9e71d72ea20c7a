package unnamed;

import android.view.View;

import org.valrito.noorreader.actionbar.NotificationActionBar;

/**
 * Click on a button of the notification title bar:
 * the bar's command listener, if any, gets the button's id.
 */
public final class NotificationActionBarClickListener implements View.OnClickListener {
    public final NotificationActionBar bar;

    public NotificationActionBarClickListener(NotificationActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        CommandListener listener = NotificationActionBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(v.getId());
    }
}
