/*
 * Builds, in the constructor, the TextView a tooltip shows, taking gravity, padding, colors, an
 * optional text size and font, and its width and height from the given style; TooltipQueue later
 * adds that view to parent and removes it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/** A text strip shown at the top of a view group for its style's duration; TooltipQueue shows it. */
public final class Tooltip {
    public final Activity activity;
    public final ViewGroup parent;
    public final ViewStyle style;
    public final TextView view;
    /**
     * Set after construction; TooltipQueue calls it when the view is added and again after it is
     * removed.
     */
    public TooltipListener listener;

    public Tooltip(Activity activity, CharSequence text, ViewStyle style, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        this.style = style;
        view = new TextView(activity);
        view.setText(text);
        view.setGravity(style.gravity);
        view.setPadding(style.paddingPx, style.paddingPx, style.paddingPx, style.paddingPx);
        view.setBackgroundColor(style.backgroundColorValue);
        view.setTextColor(style.textColorValue);
        // A text size of zero or less keeps the TextView's default; a positive one is read as
        // scaled pixels.
        if (style.textSize > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        // The font is looked up by name in the app's assets.
        if (style.fontName != null) {
            try {
                view.setTypeface(Typeface.createFromAsset(activity.getAssets(), style.fontName));
            } catch (Exception e) {
                // the font is missing: the default typeface stays
            }
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(style.widthPx, style.heightPx));
    }
}
