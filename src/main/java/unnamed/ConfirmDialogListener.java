package unnamed;

import android.app.Activity;

/**
 * OK of the dashboard's pending confirmation: the confirmation is no longer pending.
 */
public class ConfirmDialogListener implements DialogResultListener {

    public ConfirmDialogListener(Activity activity) {
    }

    @Override
    public void onDialogAction(DialogResult result) {
        if (result.getAnswer() == DialogResult.Answer.OK)
            AppSettings.getInstance().setPendingConfirmation(false);
    }
}
