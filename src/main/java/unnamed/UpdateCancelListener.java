package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.valrito.applicationupdate.ApplicationUpdate;

/**
 * Cancel button of the update-check progress dialog: marks the check CANCELED, so a late reply
 * shows nothing, and closes the dialog.
 */
public final class UpdateCancelListener implements MaterialDialog.SingleButtonCallback {
    public final ApplicationUpdate update;

    public UpdateCancelListener(ApplicationUpdate update) {
        this.update = update;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        update.state.set(ApplicationUpdate.State.CANCELED);
        dialog.dismiss();
    }
}
