package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.valrito.util.ApplicationUpdateService;

/**
 * The update-checking screens' connectivity receiver: each time the device is found connected,
 * the update service is asked in the background for an automatic update check.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ConnectivityReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isConnected(activity)) {
            new ApplicationUpdateService.UpdateCheckTask(true,
                    ApplicationUpdateService.UpdateCheckType.CHECK_UPDATE, null).execute();
        }
    }
}
