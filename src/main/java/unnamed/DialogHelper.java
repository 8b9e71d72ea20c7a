package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.valrito.noorreader.app.Font;

/**
 * Message, confirm and progress dialogs in the app's font. A dialog that cannot be shown (its
 * activity is gone) is returned unshown.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Positive and negative buttons with the given listeners; an empty title shows none.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener positive,
                                                DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative);
        configureBuilder(builder, title);
        return show(builder);
    }

    /**
     * The listener gets both buttons and tells them apart by which.
     */
    public static AlertDialog showConfirmDialog(Context context, int messageResId, int positiveResId,
                                                DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context).setMessage(messageResId)
                .setPositiveButton(positiveResId, listener)
                .setNegativeButton(android.R.string.cancel, listener));
    }

    /**
     * A message with one OK button; a null listener just closes it.
     */
    public static AlertDialog showMessageDialog(Context context, String message,
                                                DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener));
    }

    public static AlertDialog showMessage(Context context, int messageResId, int buttonResId,
                                          DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context).setMessage(messageResId)
                .setPositiveButton(buttonResId, listener));
    }

    /**
     * An indeterminate progress dialog that the user cannot cancel.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        try {
            dialog.show();
            FontApplier.apply(dialog.getWindow().getDecorView(), Font.REGULAR.getTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * A title in the app's font; nothing for an empty one.
     */
    public static void configureBuilder(AlertDialog.Builder builder, String title) {
        if (StringChecks.isEmpty(title))
            return;
        TextView titleView = new TextView(builder.getContext());
        int padding = (int) (16 * builder.getContext().getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextSize(20);
        titleView.setTypeface(Font.MEDIUM.getTypeface());
        titleView.setText(title);
        builder.setCustomTitle(titleView);
    }

    /**
     * Puts the app's font on a shown dialog's message and buttons.
     */
    public static void applyDefaults(AlertDialog dialog) {
        if (dialog.getWindow() == null)
            return;
        View content = dialog.getWindow().getDecorView();
        FontApplier.apply(content, Font.REGULAR.getTypeface());
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
            applyDefaults(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
