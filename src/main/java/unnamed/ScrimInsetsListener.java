/*
 * Applies system window insets to a scrim layout. It stores the four inset sizes in a rect on the
 * layout, updates whether the layout draws, asks for a redraw on the next animation frame and
 * returns the insets with their system window part consumed.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import java.util.WeakHashMap;

public final class ScrimInsetsListener implements InsetsListener {

    public final ScrimInsetsRelativeLayout layout;

    public ScrimInsetsListener(ScrimInsetsRelativeLayout insetsRelativeLayout) {
        layout = insetsRelativeLayout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        ScrimInsetsRelativeLayout layout = this.layout;
        // The rect is created on the first insets and reused after that.
        if (layout.b == null) {
            layout.b = new Rect();
        }

        // Left, top, right and bottom come straight from the system window insets.
        layout.b.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        layout.setWillNotDraw(layout.a == null);
        WeakHashMap<View, String> transitionNames = ViewCompat.transitionNames;
        ViewCompat.impl.postInvalidateOnAnimation(layout);

        return insets.impl.consumeSystemWindowInsets();
    }

}
