package unnamed;

import android.app.ProgressDialog;

import org.valrito.bookserivce.ErrorType;
import org.valrito.bookserivce.ImportManager;
import org.valrito.noorreader.activity.FileExplorerActivity;

/**
 * The file explorer's import progress: each file whose import ends (done, stopped or failed)
 * moves its progress bar on, and the dialog closes after the last.
 */
public class ImportEventListener implements ImportManager.ImportListener {

    private final FileExplorerActivity activity;

    public ImportEventListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(String filePath) {
    }

    @Override
    public void onComplete(String filePath) {
        advance();
    }

    @Override
    public void onStop(String filePath) {
        advance();
    }

    @Override
    public void onFail(String filePath, ErrorType errorType) {
        advance();
    }

    private void advance() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = activity.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.incrementProgressBy(1);
                    if (dialog.getProgress() >= dialog.getMax())
                        dialog.dismiss();
                }
            }
        });
    }
}
