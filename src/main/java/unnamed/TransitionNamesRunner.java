/*
 * Assigns transition names to two parallel view lists, pairing each fromViews entry with the
 * fromNames entry at the same index, and likewise for toViews and toNames, over the first count
 * indices.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import androidx.core.view.ViewCompat;

public final class TransitionNamesRunner implements Runnable {
    public final int count;
    public final ArrayList<View> fromViews;
    public final ArrayList<String> fromNames;
    public final ArrayList<View> toViews;
    public final ArrayList<String> toNames;

    @Override
    public final void run() {

        // All four lists need at least count entries; if one view sits in both lists, its to name,
        // set second, remains.
        for (int i = 0; i < count; i++) {
            ViewCompat.setTransitionName(fromViews.get(i), fromNames.get(i));
            ViewCompat.setTransitionName(toViews.get(i), toNames.get(i));
        }

    }

    public TransitionNamesRunner(int count, ArrayList<View> fromViews, ArrayList<String> fromNames,
            ArrayList<View> toViews, ArrayList<String> toNames) {
        this.count = count;
        this.fromViews = fromViews;
        this.fromNames = fromNames;
        this.toViews = toViews;
        this.toNames = toNames;
    }
}
