package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Gives the report question the app's dialog style once it is shown.
 */
public final class ReportDialogShowListener implements DialogInterface.OnShowListener {
    public final CommentViewHolder holder;
    public final AlertDialog dialog;

    public ReportDialogShowListener(CommentViewHolder holder, AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface shown) {
        DialogHelper.applyDefaults(dialog);
    }
}
