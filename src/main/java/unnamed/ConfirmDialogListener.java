package unnamed;

import android.app.Activity;

/**
 * OK of the dashboard's pending confirmation: the confirmation is no longer pending.
 */
public class ConfirmDialogListener implements DialogResultListener {

    private final Activity activity;

    public ConfirmDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogAction(DialogResult result) {
        if (result.getAnswer() == DialogResult.Answer.OK)
            AppSettings.getInstance().setPendingConfirmation(false);
    }
}
