package unnamed;

import android.view.View;

import org.valrito.noorreader.activity.FileExplorerActivity;

/**
 * The file explorer's import button imports the checked files.
 */
public class ImportButtonListener implements View.OnClickListener {

    private final FileExplorerActivity activity;

    public ImportButtonListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startImport();
    }
}
