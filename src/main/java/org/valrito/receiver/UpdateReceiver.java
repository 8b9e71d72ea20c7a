/*
 * Turns update-check broadcasts into UI. For the UPDATE_AVAILABLE action it reads the result name
 * and autoUpdate flag from the intent. It then either opens UpdateActivity from the held activity
 * or shows a short toast for the result. For automatic checks, only an available update while the
 * app is visible does anything. Manual checks also get a toast for errors, no update, or a running
 * download. The toast field holds the last toast shown so a new one replaces it.
 */
package org.valrito.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.valrito.noorreader.R;
import org.valrito.applicationupdate.UpdateActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.util.ApplicationUpdateService;

import unnamed.ToastHelper;

public class UpdateReceiver extends BroadcastReceiver {

    private Activity activity;
    private Toast toast;

    public UpdateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equalsIgnoreCase("org.valrito.noorreader.UPDATE_AVAILABLE")) {
            // valueOf needs the exact enum name put in resultType by ApplicationUpdateService, for
            // example "ERROR"; an absent or unknown name makes it throw. The json extra is passed
            // on to UpdateActivity as app_version.
            ApplicationUpdateService.UpdateResult updateResult = ApplicationUpdateService.UpdateResult.valueOf(intent.getStringExtra("resultType"));
            boolean autoUpdate = intent.getBooleanExtra("autoUpdate", false);
            // Automatic checks stay silent unless there is an update and ReaderApp reports the app
            // as visible.
            if (autoUpdate) {
                if (updateResult == ApplicationUpdateService.UpdateResult.UPDATE_AVAILABLE &&
                        ReaderApp.getInstance().isAppVisible()) {
                    Intent i = new Intent(context, UpdateActivity.class);
                    i.putExtra("app_version", intent.getStringExtra("json"));
                    activity.startActivity(i);
                }
            } else {
                switch (updateResult) {
                    case UPDATE_AVAILABLE: {
                        if (updateResult == ApplicationUpdateService.UpdateResult.UPDATE_AVAILABLE) {
                            Intent i = new Intent(context, UpdateActivity.class);
                            i.putExtra("app_version", intent.getStringExtra("json"));
                            activity.startActivity(i);
                        }
                        break;
                    }
                    case ERROR: {
                        // Each toast branch cancels the previous toast first, so messages replace
                        // each other instead of queueing.
                        cancelToast();

                        toast = ToastHelper.getInstance().makeToastFromResource(R.string.update_check_error, Toast.LENGTH_SHORT, activity);
                        toast.show();
                        break;
                    }
                    case CONNECTION_ERROR: {
                        cancelToast();

                        toast = ToastHelper.getInstance().makeToastFromResource(R.string.update_connection_error, Toast.LENGTH_SHORT, activity);
                        toast.show();
                        break;
                    }
                    case NO_UPDATE_AVAILABLE: {
                        cancelToast();

                        toast = ToastHelper.getInstance().makeToastFromResource(R.string.update_not_available, Toast.LENGTH_SHORT, activity);
                        toast.show();
                        break;
                    }

                    case DOWNLOADING: {
                        cancelToast();

                        toast = ToastHelper.getInstance().makeToastFromResource(R.string.update_is_downloading, Toast.LENGTH_SHORT, activity);
                        toast.show();
                        break;
                    }


                }
            }
        }

    }

    /**
     * Cancels the last toast this receiver showed, if there is one.
     */
    private void cancelToast() {
        if (toast != null)
            toast.cancel();
    }
}
