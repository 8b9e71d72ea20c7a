package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.valrito.noorreader.R;

/**
 * A notice with one button that closes it.
 */
public final class MessageDialogs {
    public static AlertDialog show(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
        DialogHelper.applyDefaults(dialog);
        return dialog;
    }
}
