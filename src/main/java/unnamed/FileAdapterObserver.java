package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TreeListView;

/**
 * Keeps the file explorer's buttons in step with its list: import only with files checked; and
 * shows the given empty view (if any) while the folder lists nothing.
 */
public class FileAdapterObserver extends DataSetObserver {

    private final Activity activity;
    private final View emptyView;

    public FileAdapterObserver(Activity activity, View emptyView) {
        this.activity = activity;
        this.emptyView = emptyView;
    }

    @Override
    public void onChanged() {
        TreeListView list = activity.findViewById(R.id.file_list);
        FileListAdapter adapter = list == null ? null : (FileListAdapter) list.getAdapter();
        View importButton = activity.findViewById(R.id.import_btn);
        if (importButton != null)
            importButton.setEnabled(adapter != null && adapter.getImportableCount() > 0);
        if (emptyView != null)
            emptyView.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
