/*
 * Loads a drawable by resource id. It tries the compat loader first, wrapping the second context
 * with the theme when one is given. Otherwise it reads the drawable from the second context's
 * resources, using the given theme or that context's own theme.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {
    /**
     * Shared across threads; once cleared, every later call skips the compat loader.
     */
    public static volatile boolean vectorEnabled = true;

    public static Drawable loadDrawable(Context c, Context c2, int id, Resources.Theme theme) {
        try {
            if (vectorEnabled) {
                return CompatDrawableLoader.getDrawable(theme != null ? new ThemeContextWrapper(c2, theme) : c2, id);
            }
        } catch (final NoClassDefFoundError e) {
            // The compat loader is unavailable, stop trying it
            vectorEnabled = false;
        } catch (final IllegalStateException e) {
            // Only fall back when the drawable belongs to another package
            if (c.getPackageName().equals(c2.getPackageName())) {
                throw e;
            }
            return ContextColors.getDrawable(c2, id);
        } catch (final Resources.NotFoundException e) {
        }

        // Reached when the compat path is disabled, its class is missing, or it threw
        // NotFoundException.
        Resources.Theme drawableTheme = theme == null ? c2.getTheme() : theme;
        return ThemedResources.getDrawable(c2.getResources(), id, drawableTheme);
    }
}
