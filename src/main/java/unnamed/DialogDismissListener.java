package unnamed;

import android.content.DialogInterface;

import org.valrito.noorreader.app.RatingPrompt;

/**
 * Drops the rating prompt's dialog reference once it is dismissed, so a later prompt may open.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (RatingPrompt.dialogRef != null && RatingPrompt.dialogRef.get() == dialog) {
            RatingPrompt.dialogRef = null;
        }
    }
}
