/*
 * Applies the system font weight adjustment from a Configuration to a typeface.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import androidx.core.math.MathUtils;

public final class TypefaceUtils {

    /**
     * Returns null below Android S, when the adjustment is undefined (Integer.MAX_VALUE) or zero,
     * or when typeface is null. Otherwise the new weight is weight plus adjustment clamped to
     * 1..1000, e.g. 400 + 300 gives 700 and 900 + 300 gives 1000, and the italic flag is kept.
     */
    public static Typeface applyWeightAdjustment(Configuration configuration, Typeface typeface) {
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
            if (configuration.fontWeightAdjustment != Integer.MAX_VALUE
                    && configuration.fontWeightAdjustment != 0
                    && typeface != null) {
                return Typeface.create(typeface, MathUtils.clamp(
                        typeface.getWeight() + configuration.fontWeightAdjustment, 1, 1000),
                        typeface.isItalic());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
