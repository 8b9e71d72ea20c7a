/*
 * Builds and shows an AlertDialog whose text and buttons follow the DialogButtons value given at
 * construction, and records the button that closed it as an Answer read through getAnswer. The
 * setters must be called before show, since show reads message and description when it builds the
 * dialog. The object itself is the click and cancel listener: it maps the platform button constant
 * to an Answer, then notifies the yes listener and the dialog listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.valrito.noorreader.R;

/**
 * The older screens' message dialog: a message, an optional description under it, and the
 * buttons of its DialogButtons. Its listener hears the answer it was closed with; a yes listener,
 * when set, hears the yes button alone.
 */
public class MessageDialog implements DialogResult, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {

    private final Context context;
    private final DialogButtons buttons;
    private String message;
    private String description;
    private DialogResultListener dialogListener;
    private DialogInterface.OnClickListener yesListener;
    /**
     * Starts as CANCEL, so getAnswer before any click or cancel reports CANCEL.
     */
    private Answer answer = Answer.CANCEL;

    public MessageDialog(Context context, DialogButtons buttons) {
        this.context = context;
        this.buttons = buttons;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDialogListener(DialogResultListener listener) {
        this.dialogListener = listener;
    }

    public void setOnYesListener(DialogInterface.OnClickListener listener) {
        this.yesListener = listener;
    }

    @Override
    public Answer getAnswer() {
        return answer;
    }

    public void show() {
        // The description is appended after a blank line only when it is non-empty; e.g. message
        // "Update?" with description "Details" shows "Update?\n\nDetails", while a null
        // description shows "Update?".
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(description) ? message : message + "\n\n" + description)
                .setOnCancelListener(this);
        // Each case registers this object for its buttons, so every button click reaches onClick.
        switch (buttons) {
            case OK:
                builder.setPositiveButton(R.string.ok, this);
                break;
            case YES_NO:
                builder.setPositiveButton(R.string.yes, this).setNegativeButton(R.string.no, this);
                break;
            case YES_LATER_IGNORE:
                builder.setPositiveButton(R.string.yes, this).setNeutralButton(R.string.update_later, this)
                        .setNegativeButton(R.string.update_ignore, this);
                break;
        }
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive maps to OK or YES depending on the button set, neutral (present only for
        // YES_LATER_IGNORE) to LATER, and negative to NO for YES_NO, otherwise IGNORE.
        if (which == DialogInterface.BUTTON_POSITIVE)
            answer = buttons == DialogButtons.OK ? Answer.OK : Answer.YES;
        else if (which == DialogInterface.BUTTON_NEUTRAL)
            answer = Answer.LATER;
        else
            answer = buttons == DialogButtons.YES_NO ? Answer.NO : Answer.IGNORE;
        // The yes listener runs before the dialog listener, and only for YES, never for OK.
        if (answer == Answer.YES && yesListener != null)
            yesListener.onClick(dialog, which);
        if (dialogListener != null)
            dialogListener.onDialogAction(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back press or an outside touch always reports CANCEL.
        answer = Answer.CANCEL;
        if (dialogListener != null)
            dialogListener.onDialogAction(this);
    }
}
