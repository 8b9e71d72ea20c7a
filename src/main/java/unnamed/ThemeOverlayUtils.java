/*
 * Wraps a context in the theme overlay named by the materialThemeOverlay attribute, then reapplies
 * the view's own theme attribute on top so it takes precedence. The context is returned unchanged
 * when no overlay is set or when it is already a wrapper using that overlay.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.valrito.noorreader.R;
import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayUtils {
    public static final int[] themeAttrs;
    public static final int[] overlayAttrs;

    static {
        themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
        overlayAttrs = new int[]{R.attr.materialThemeOverlay};
    }

    public static Context applyThemeOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context themeContextWrapper;
        TypedArray obtainStyledAttributes;
        TypedArray obtainStyledAttributes2;
        int resourceId;
        int resourceId2 = 0;
        obtainStyledAttributes = context.obtainStyledAttributes(attributeSet,
                overlayAttrs, defStyleAttr, defStyleRes);
        // resourceId2 is still 0 here, so this reads index 0 of overlayAttrs, the
        // materialThemeOverlay value.
        int overlayThemeId = obtainStyledAttributes.getResourceId(resourceId2, 0);
        // The TypedArray is released here and must not be read afterwards.
        obtainStyledAttributes.recycle();

        // Avoids wrapping twice when the same overlay is already in place.
        boolean alreadyApplied = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeId;
        if ((overlayThemeId == 0) || alreadyApplied) {
            return context;
        }

        themeContextWrapper = new ContextThemeWrapper(context, overlayThemeId);
        // Read from the original context with no default style; index 0 is android:theme and index
        // 1 is the app theme attribute.
        obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, themeAttrs);
        resourceId = obtainStyledAttributes2.getResourceId(0, 0);
        resourceId2 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();


        // android:theme takes precedence over the app theme attribute
        if (resourceId == 0) {
            resourceId = resourceId2;
        }
        // With neither theme attribute set, the overlay alone defines the returned context's
        // theme.
        if (resourceId != 0) {
            // Re-apply the view's own theme on top of the overlay
            themeContextWrapper.getTheme().applyStyle(resourceId, true);
        }
        return themeContextWrapper;
    }
}
