/*
 * Exposes a fixed left-to-right default layout direction, and through the nested helper maps a
 * locale to its layout direction using TextUtils.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public final class LayoutDirectionUtils {
    public static final int DEFAULT_DIRECTION;

    public static final class LayoutDirectionHelper {

        public static int getLayoutDirection(Locale locale) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        }
    }

    static {
        DEFAULT_DIRECTION = View.LAYOUT_DIRECTION_LTR;
        new Locale("", "");
    }
}
