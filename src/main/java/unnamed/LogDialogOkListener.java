/*
 * Dismisses the given dialog on any click of the view it is set on; the activity passed in is not
 * kept.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * OK of the import log closes it.
 */
public class LogDialogOkListener implements View.OnClickListener {

    private final Dialog dialog;

    public LogDialogOkListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
