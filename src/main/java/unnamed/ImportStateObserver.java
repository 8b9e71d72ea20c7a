/*
 * Data-set observer that, on any change, redraws the file explorer's file list on the UI thread by
 * notifying its FileListAdapter.
 */
package unnamed;

import android.app.Activity;
import android.database.DataSetObserver;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.ui.view.TreeListView;

/**
 * A change of the imports shows again in the file explorer's list.
 */
public class ImportStateObserver extends DataSetObserver {

    private final Activity activity;

    public ImportStateObserver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TreeListView list = activity.findViewById(R.id.file_list);
                // If the screen has no such list, or the list has no adapter yet, the change is
                // ignored. Otherwise the adapter is taken to be a FileListAdapter.
                if (list != null && list.getAdapter() != null)
                    ((FileListAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
