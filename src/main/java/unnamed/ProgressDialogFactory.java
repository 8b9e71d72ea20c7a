package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.dialog.ProgressDialog;

/**
 * The older screens' wait and retry dialogs; each is returned unshown.
 */
public final class ProgressDialogFactory {

    private ProgressDialogFactory() {
    }

    /** An indeterminate wait in the app's font that the user cannot cancel. */
    public static ProgressDialog create(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setTypeface(Font.REGULAR.getTypeface()).setProgressVisibility(View.VISIBLE);
        return dialog;
    }

    /** A message with retry and cancel buttons; the listeners tell them apart by which. */
    public static AlertDialog createRetryDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener retry,
                                                DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.retry, retry)
                .setNegativeButton(android.R.string.cancel, cancel).create();
    }
}
