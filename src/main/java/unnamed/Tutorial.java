package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.valrito.coach_mark.AnchoredCoachMark;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

/**
 * A screen's tutorial: its hints shown as coach marks one after the other, each at most once
 * (NoorCoachMark remembers a hint as shown); reset forgets which were shown.
 */
public class Tutorial implements View.OnClickListener {

    private final TutorialItem[] items;
    private Activity activity;
    private TutorialCallback callback;
    private NoorCoachMark coachMark;
    private AnchoredCoachMark shown;
    private int index;

    public Tutorial(TutorialItem[] items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /** Shows the hints not yet shown whose views are on screen, from the first. */
    public void start(TutorialCallback callback) {
        if (activity == null)
            return;
        hide();
        this.callback = callback;
        coachMark = new NoorCoachMark(activity, activity.getWindow().getDecorView(), NoorCoachMark.Type.SHOW_ALL);
        index = 0;
        showNext();
    }

    private void showNext() {
        while (index < items.length) {
            TutorialItem item = items[index++];
            View target = callback.getTarget(item);
            if (target != null && !preferences(activity).getBoolean(String.valueOf(item.getLevel()), false)
                    && coachMark.isDisplayable(target, null)) {
                shown = coachMark.createCoachMark(target, item.getHolder(activity), this, null);
                Button ok = shown.popup.getContentView().findViewById(R.id.ok);
                if (ok != null)
                    ok.setOnClickListener(this);
                return;
            }
        }
    }

    /** The hint shown is closed and the next one comes. */
    @Override
    public void onClick(View v) {
        hide();
        if (activity != null)
            showNext();
    }

    /** Closes the hint shown. */
    public void hide() {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
    }

    public void release() {
        activity = null;
        callback = null;
        coachMark = null;
    }

    /** Every hint of the tutorials is to be shown again. */
    public static void reset() {
        SharedPreferences.Editor editor = preferences(ReaderApp.appContext).edit();
        for (TutorialItem item : TutorialItem.values())
            editor.remove(String.valueOf(item.getLevel()));
        editor.commit();
    }

    private static SharedPreferences preferences(Context context) {
        if (AppContextHolder.prefs == null)
            AppContextHolder.prefs = context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
        return AppContextHolder.prefs;
    }
}
