/*
 * Makes a window's status bar fully transparent by setting its color to Color.TRANSPARENT.
 */
package unnamed;

import android.graphics.Color;
import android.view.Window;

public final class StatusBarUtil {
    public static void clearStatusBarColor(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
