/*
 * Finishes the given activity only on a YES answer; every other answer, CANCEL included, leaves it
 * open.
 */
package unnamed;

import android.app.Activity;

/**
 * Yes to the exit question closes the screen.
 */
public class ExitDialogListener implements DialogResultListener {

    private final Activity activity;

    public ExitDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogAction(DialogResult result) {
        if (result.getAnswer() == DialogResult.Answer.YES)
            activity.finish();
    }
}
