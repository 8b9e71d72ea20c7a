/*
 * Dialog click handler that always dismisses the dialog and opens the store screen only for the
 * positive button.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import org.valrito.noorreader.store.ui.StoreActivity;

public final class VitrineNavigator implements DialogInterface.OnClickListener {
    public final Context context;

    public VitrineNavigator(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The negative and neutral buttons only close the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            StoreActivity.start(context);
        }

    }
}
