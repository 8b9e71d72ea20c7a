/*
 * Walks a view tree depth first and sets the typeface on each text view it reaches, plus a pixel
 * text size when one above zero is given. A view that is neither a text view nor a group is left
 * as it is. The three two-argument methods are alike and keep every size.
 */
package unnamed;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a typeface (and optionally a text size in pixels) on every text view of a view tree.
 */
public final class FontApplier {

    private FontApplier() {
    }

    public static void applyFont(View view, Typeface typeface, int textSizePx) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
            // Zero or less keeps each view's own size.
            if (textSizePx > 0)
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(group.getChildAt(i), typeface, textSizePx);
        }
    }

    public static void applyFont(View view, Typeface typeface) {
        applyFont(view, typeface, 0);
    }

    public static void apply(View view, Typeface typeface) {
        applyFont(view, typeface, 0);
    }

    public static void applyTypeface(View view, Typeface typeface) {
        applyFont(view, typeface, 0);
    }
}
