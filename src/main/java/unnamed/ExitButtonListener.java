/*
 * Finishes the activity given at construction whenever the bound view is clicked, and does nothing
 * else.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The file explorer's exit button closes it.
 */
public class ExitButtonListener implements View.OnClickListener {

    private final Activity activity;

    public ExitButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
