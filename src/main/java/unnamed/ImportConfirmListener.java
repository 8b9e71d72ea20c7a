package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import org.valrito.bookserivce.ImportManager;

/**
 * "Yes" of the external import question: the book file the screen was opened with is queued for
 * import into the library, and the screen closes.
 */
public class ImportConfirmListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public ImportConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri data = activity.getIntent().getData();
        if (data != null && data.getPath() != null)
            ImportManager.getInstance().enqueue(data.getPath());
        activity.finish();
    }
}
