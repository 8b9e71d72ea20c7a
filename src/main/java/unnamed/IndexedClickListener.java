package unnamed;

import android.content.Context;
import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * The empty library's buttons (kind 1): the store button opens the store, the storage button the
 * import dialog.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;
    public final Context context;

    public IndexedClickListener(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_store)
            StoreActivity.start(context);
        else if (v.getId() == R.id.btn_browse_sdcard)
            StoreViewHelper.showImportDialog(context);
    }
}
