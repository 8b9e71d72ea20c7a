package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The older screens' alert dialogs, each returned unshown.
 */
public class AlertDialogs extends AlertDialog {

    protected AlertDialogs(Context context) {
        super(context);
    }

    /** A message with an OK button that closes it. */
    public static AlertDialogs make(Context context, CharSequence message) {
        AlertDialogs dialog = new AlertDialogs(context);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
