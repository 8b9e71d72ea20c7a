/*
 * Static helpers that choose platform calls by API level to tint drawables and to set outline
 * paths. Tinting helpers go through nw where the level allows and use direct color filters
 * otherwise. createTintFilter builds a PorterDuffColorFilter from the tint colour for the
 * drawable's current state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DrawableCompatUtils {
    public static Drawable wrapAndTint(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        // A null drawable comes back as null.
        if (drawable == null) {
            return null;
        }

        if (tint == null) {
            // mutate gives the drawable its own state, so later changes don't reach other
            // drawables loaded from the same resource.
            if (Build.VERSION.SDK_INT < 23) {
                drawable.mutate();
            }
        } else {
            // With a tint, the drawable returned by nw.k is mutated, then passed to nw.i along
            // with the mode when a mode is given.
            drawable = nw.k(drawable).mutate();
            if (tintMode != null) {
                nw.i(drawable, tintMode);
            }
        }

        return drawable;
    }

    public static void setOutlinePath(Outline outline, Path path) {
        // API 30 and up goes to xw.a. API 29 tries any path. API 21 to 28 only sets a path that
        // reports itself convex. Below 21 the outline is left alone.
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            xw.a(outline, path);
        } else if (i >= 29) {
            // setConvexPath throws IllegalArgumentException for a non-convex path, so the outline
            // is left unchanged for such paths.
            try {
                outline.setConvexPath(path);
            } catch (IllegalArgumentException e) {
            }
        } else if (i >= 21 && path.isConvex()) {
            outline.setConvexPath(path);
        }
    }

    public static void setTint(Drawable drawable, int tint) {
        boolean hasStateList;

        // Any nonzero colour counts as a tint; 0, fully transparent, clears it instead.
        if (tint != 0) {
            hasStateList = true;
        } else {
            hasStateList = false;
        }

        // On API 21 exactly, a SRC_IN color filter does the tinting; other levels use nw.g to set
        // and nw.h to clear.
        if (Build.VERSION.SDK_INT == 21) {
            if (hasStateList) {
                drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(null);
            }
        } else {
            if (hasStateList) {
                nw.g(drawable, tint);
            } else {
                nw.h(drawable, null);
            }
        }
    }

    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (tint != null && mode != null) {
            // Uses the list's colour for the drawable's current state, or 0 when the list has none
            // for it; a pressed drawable gets the pressed colour.
            return new PorterDuffColorFilter(tint.getColorForState(drawable.getState(), 0), mode);
        }
        return null;
    }
}
