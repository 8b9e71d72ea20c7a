package unnamed;

import android.app.Activity;
import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TreeListView;

/**
 * The file explorer's select-all button checks every file of the folder shown, or clears them
 * when all are checked.
 */
public class SelectAllListener implements View.OnClickListener {

    private final Activity activity;

    public SelectAllListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FileListAdapter adapter = (FileListAdapter) ((TreeListView) activity.findViewById(R.id.file_list)).getAdapter();
        if (adapter != null && adapter.isSelectionEnabled())
            adapter.setAllChecked(!adapter.isAllChecked());
    }
}
