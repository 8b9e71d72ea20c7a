package unnamed;

import android.view.View;

/**
 * Gives a Tutorial the view each of its hints points at.
 */
public interface TutorialCallback {
    /** Null when the screen has no view for the hint. */
    View getTarget(TutorialItem item);
}
