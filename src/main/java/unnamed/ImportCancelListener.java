package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Cancel" of an import. A screen that listens for its dialogs' cancel (the file explorer, which
 * then cancels the imports it started) gets the dialog cancelled; any other (the external import
 * question) closes with nothing imported.
 */
public class ImportCancelListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public ImportCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity instanceof DialogInterface.OnCancelListener)
            dialog.cancel();
        else
            activity.finish();
    }
}
