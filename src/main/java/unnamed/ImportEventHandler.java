/*
 * Import listener for the library screen: a completed import refreshes the library, a failed one
 * shows a short error toast, and start and stop are ignored.
 */
package unnamed;

import android.widget.Toast;

import org.valrito.bookserivce.ErrorType;
import org.valrito.bookserivce.ImportManager;
import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.LibraryViewActivity;

/**
 * The library screen hears the older import: a book imported shows at once, a failed one is told.
 */
public class ImportEventHandler implements ImportManager.ImportListener {

    private final LibraryViewActivity activity;

    public ImportEventHandler(LibraryViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(String filePath) {
    }

    @Override
    public void onComplete(String filePath) {
        // Import callbacks may come from another thread, so the refresh is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LibraryViewActivity.refresh(activity);
            }
        });
    }

    @Override
    public void onStop(String filePath) {
    }

    @Override
    public void onFail(String filePath, ErrorType errorType) {
        // The toast is likewise shown on the UI thread, one for each failed file.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().makeToastFromResource(R.string.book_import_error, Toast.LENGTH_SHORT, activity).show();
            }
        });
    }
}
