package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Yes to importing the books waiting in the import folder: each is queued with the older
 * ImportManager.
 */
public class BulkImportListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String path;

    public BulkImportListener(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DataImportTask.enqueueBooks(activity, path);
    }
}
