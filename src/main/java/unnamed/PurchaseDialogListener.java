package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import org.valrito.noorreader.store.ui.view.StoreItemPlanarView;

/**
 * Answer to the warning that not every volume is on sale: yes goes on with the purchase.
 */
public final class PurchaseDialogListener implements DialogInterface.OnClickListener {
    public final StoreItemPlanarView view;
    public final boolean withSubscription;

    public PurchaseDialogListener(StoreItemPlanarView view, boolean withSubscription) {
        this.view = view;
        this.withSubscription = withSubscription;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE && view.item != null) {
            view.item.purchase((Activity) view.getContext(), withSubscription);
        }
    }
}
