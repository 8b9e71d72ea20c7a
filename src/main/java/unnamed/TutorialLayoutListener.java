package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import org.valrito.noorreader.activity.DashboardActivity;

/**
 * Starts the dashboard's tutorial once its view has been laid out, then stops listening.
 */
public class TutorialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final DashboardActivity activity;
    private final View rootView;

    public TutorialLayoutListener(DashboardActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        DashboardActivity.startTutorial(activity);
    }
}
