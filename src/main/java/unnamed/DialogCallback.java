/*
 * Any button of the message dismisses it and then finishes the activity, so the message closes
 * before the screen under it goes.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closing the message closes the screen behind it.
 */
public final class DialogCallback implements DialogInterface.OnClickListener {
    public final Activity activity;

    public DialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
