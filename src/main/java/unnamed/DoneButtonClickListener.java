package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * The done button of BookDetailDialog: closes the dialog.
 */
public final class DoneButtonClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DoneButtonClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
