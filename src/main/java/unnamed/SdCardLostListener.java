package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The storage cannot be written: closing the message closes the screen.
 */
public final class SdCardLostListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public SdCardLostListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
