package unnamed;

import android.content.DialogInterface;

/**
 * A dialog's cancel button: the dialog is cancelled and nothing changes.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
