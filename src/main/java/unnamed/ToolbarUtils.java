/*
 * Returns a platform Toolbar's end title margin by direct delegation.
 */
package unnamed;

import android.widget.Toolbar;

public final class ToolbarUtils {
    public static int getTitleMarginEnd(Toolbar toolbar) {
        return toolbar.getTitleMarginEnd();
    }
}
