package unnamed;

import android.app.Activity;

import org.valrito.util.ApplicationUpdateService;

/**
 * The answer to the dashboard's daily update prompt: yes downloads the update the service found,
 * later asks again another day, ignore stops the daily prompt.
 */
public class UpdateDialogListener implements DialogResultListener {

    private final ApplicationUpdateService updateService;

    public UpdateDialogListener(Activity activity, ApplicationUpdateService updateService) {
        this.updateService = updateService;
    }

    @Override
    public void onDialogAction(DialogResult result) {
        if (result.getAnswer() == DialogResult.Answer.YES)
            updateService.startDownload();
        else if (result.getAnswer() == DialogResult.Answer.IGNORE)
            AppSettings.getInstance().setUpdateCheckEnabled(false);
    }
}
