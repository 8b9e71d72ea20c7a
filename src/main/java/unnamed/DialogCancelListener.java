package unnamed;

import android.content.DialogInterface;

import java.util.Date;

import org.valrito.account.AccountPickerDialog;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.RatingPrompt;

/**
 * Cancel of the account picker (the login is dropped, so INoorAccount forgets the picker) or of the
 * rating prompt (asked again after the interval, like "later").
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Object owner;

    public DialogCancelListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (owner instanceof AccountPickerDialog) {
            INoorAccount.getInstance().accountChooserDialog = null;
        } else {
            RatingPrompt.lastPrompt = new Date();
        }
    }
}
