/*
 * Static helpers for the icon buttons of a Material TextInputLayout. They tint an icon's drawable
 * and map an integer attribute to an ImageView.ScaleType. They also give icons a ripple background
 * on API 21–22 and set click, focus and accessibility flags from the attached listeners. A
 * stateful tint list is resolved against the combined drawable state of the layout and the icon,
 * so the color follows parent states as well as the icon's own.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

public final class TextInputIconHelper {

    public static void applyIconTint(
            @NonNull TextInputLayout parent,
            @NonNull CheckableImageButton iconView,
            @Nullable ColorStateList tintList,
            @Nullable PorterDuff.Mode tintMode) {
        Drawable icon = iconView.getDrawable();
        if (icon != null) {
            // mutate() gives the wrapped drawable its own state, so tinting it does not change
            // other drawables that share the same constant state.
            icon = DrawableTinting.wrap(icon).mutate();
            if (tintList == null || !tintList.isStateful()) {
                DrawableTinting.setTintList(icon, tintList);
            } else {
                // Parent states come first, followed by the icon's: a focused parent and a pressed
                // icon give {focused, pressed}. The default color is used when no entry matches.
                // The result is a single-color list that no longer varies with state, so a later
                // state change needs another call.
                int[] parentState = parent.getDrawableState();
                int[] iconState = iconView.getDrawableState();

                int size = parentState.length;
                int[] mergedState = Arrays.copyOf(parentState, size + iconState.length);
                System.arraycopy(iconState, 0, mergedState, size, iconState.length);

                int color = tintList.getColorForState(mergedState, tintList.getDefaultColor());
                DrawableTinting.setTintList(icon, ColorStateList.valueOf(color));
            }
            // A null mode leaves the drawable's current tint mode in place.
            if (tintMode != null) {
                DrawableTinting.setTintMode(icon, tintMode);
            }
        }
        // The drawable is set again only when wrapping produced a different object. With no icon,
        // both sides are null and nothing is set.
        if (iconView.getDrawable() != icon) {
            iconView.setImageDrawable(icon);
        }
    }

    public static void applyStatefulIconTint(
            @NonNull TextInputLayout parent,
            @NonNull CheckableImageButton iconView,
            @Nullable ColorStateList tintList) {
        Drawable icon = iconView.getDrawable();
        // The method does nothing unless there is a drawable and a stateful tint list. Unlike
        // applyIconTint, it never touches the tint mode and always sets the drawable again.
        if (iconView.getDrawable() != null && tintList != null && tintList.isStateful()) {
            int[] parentState = parent.getDrawableState();
            int[] iconState = iconView.getDrawableState();

            int size = parentState.length;
            int[] mergedState = Arrays.copyOf(parentState, size + iconState.length);
            System.arraycopy(iconState, 0, mergedState, size, iconState.length);

            int color = tintList.getColorForState(mergedState, tintList.getDefaultColor());
            icon = DrawableTinting.wrap(icon).mutate();
            DrawableTinting.setTintList(icon, ColorStateList.valueOf(color));
            iconView.setImageDrawable(icon);
        }
    }

    @NonNull
    public static ImageView.ScaleType toScaleType(int scaleTypeId) {
        // Ids 0–6 map in order from FIT_XY to CENTER_INSIDE. Id 4 and any id outside that range
        // give CENTER, so 6 gives CENTER_INSIDE and 9 gives CENTER.
        switch (scaleTypeId) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 4:
            default:
                return ImageView.ScaleType.CENTER;
            case 5:
                return ImageView.ScaleType.CENTER_CROP;
            case 6:
                return ImageView.ScaleType.CENTER_INSIDE;
        }
    }

    public static void applyRippleBackground(@NonNull CheckableImageButton iconView) {
        // Only API 21 and 22 get this legacy ripple; its size argument comes from
        // PorterDuffUtils.dpToPx applied to 4 and truncated to int.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22) {
            Drawable iconBackground = RippleBackgrounds.Legacy.create(
                    iconView.getContext(),
                    (int) PorterDuffUtils.dpToPx(
                            iconView.getContext(),
                            4
                    )
            );
            iconView.setBackground(iconBackground);
        }
    }

    public static void applyLongClickBehavior(
            @NonNull CheckableImageButton iconView,
            @Nullable View.OnLongClickListener onLongClickListener) {
        // Focus follows either listener; clickable and pressable follow only a click listener,
        // long-clickable only a long-click listener. With just a long-click listener, the icon is
        // focusable, long-clickable and important for accessibility, but not clickable. Only the
        // flags change here; the long-click listener is checked for null but not attached.
        boolean usingViewClickListener = ViewSupport.Clicks.hasOnClickListeners(iconView);
        boolean hasLongClickListener = onLongClickListener != null;
        boolean shouldBeVisibleToAccessibility = usingViewClickListener || hasLongClickListener;

        iconView.setFocusable(shouldBeVisibleToAccessibility);
        iconView.setClickable(usingViewClickListener);
        iconView.setPressable(usingViewClickListener);
        iconView.setLongClickable(hasLongClickListener);

        ViewSupport.Accessibility.setImportantForAccessibility(
                iconView,
                shouldBeVisibleToAccessibility ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
