/*
 * Sets a view's visibility through setTransitionVisibility, passing the value through unchanged.
 */
package unnamed;

import android.view.View;

public final class ViewTransitionCompat {
    public static void setVisibilityWithTransition(int visibility, View view) {
        view.setTransitionVisibility(visibility);
    }
}
