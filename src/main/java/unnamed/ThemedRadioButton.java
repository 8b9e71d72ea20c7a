/*
 * A radio button that themes itself from Material styles: the constructor applies a theme overlay
 * and reads an optional button tint and a flag for using theme colors. When the flag is on and the
 * button has no tint list at attach time, a tint list built once from the theme's activated,
 * on-surface and surface colors is applied. setUseMaterialThemeColors switches between that list
 * and no tint.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import org.valrito.nbk.R;

public final class ThemedRadioButton extends AppCompatRadioButton {

    /**
     * Rows pair with the colors built below in the same order; a negative attribute means the
     * state must be off, and ColorStateList uses the first row that matches, so enabled-checked
     * comes first.
     */
    public static final int[][] CHECKED_STATES = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    /**
     * Built lazily on first use and cached afterward, so later theme changes do not rebuild it.
     */
    public ColorStateList materialTintList;

    public boolean useMaterialThemeColors;

    public ThemedRadioButton(Context context) {
        this(context, null);
    }

    public ThemedRadioButton(Context context, AttributeSet attrs) {
        // The overlay-wrapped context is passed to the superclass, so getContext below returns it
        // and attributes are resolved against the overlay.
        super(
                ThemeOverlayUtils.applyThemeOverlay(
                        context,
                        attrs,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton
                ),

                attrs,
                R.attr.radioButtonStyle
        );

        Context context2 = getContext();
        TypedArray attributes = StyledAttributeHelper.obtainStyledAttributes(
                context2,
                attrs,
                MaterialStyleable.MATERIAL_RADIO_BUTTON,
                R.attr.radioButtonStyle,
                R.style.Widget_MaterialComponents_CompoundButton_RadioButton
        );

        // Index 0, when present, sets the tint list directly.
        if (attributes.hasValue(0)) {
            ButtonTintCompat.setButtonTintList(
                    this,
                    ResourceHelper.getColorStateList(context2, attributes, 0)
            );
        }

        // Index 1 sets the flag, off by default.
        this.useMaterialThemeColors =
                attributes.getBoolean(1, false);

        // Recycled once both values are read; the array must not be used afterwards.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList == null) {

            int colorControlActivated =
                    ColorResolver.resolveColor(R.attr.colorControlActivated, this);

            int colorOnSurface = ColorResolver.resolveColor(R.attr.colorOnSurface, this);

            int colorSurface = ColorResolver.resolveColor(R.attr.colorSurface, this);

            int[][] states = CHECKED_STATES;
            // Enabled-checked uses the activated color at ratio 1.0, enabled-unchecked the
            // on-surface color at 0.54, and both disabled states the on-surface color at 0.38,
            // each blended with the surface color.
            int[] colors =
                    new int[]{
                            ColorResolver.blendARGB(1.0F, colorSurface, colorControlActivated),
                            ColorResolver.blendARGB(0.54F, colorSurface, colorOnSurface),
                            ColorResolver.blendARGB(0.38F, colorSurface, colorOnSurface),
                            ColorResolver.blendARGB(0.38F, colorSurface, colorOnSurface)
                    };

            materialTintList = new ColorStateList(states, colors);
        }

        return materialTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean nullRadioButtonTintList;

        // Nothing is done unless the flag is set.
        if (!useMaterialThemeColors) {
            return;
        }

        int version = Build.VERSION.SDK_INT;

        ColorStateList radioButtonTintList;

        // From API 21 the tint is read through the compat implementation, and below it through the
        // support tint list.
        if (version >= 21) {
            radioButtonTintList = ButtonTintCompat.IMPL.getButtonTintList(this);
        } else {
            radioButtonTintList = getSupportButtonTintList();
        }

        nullRadioButtonTintList = radioButtonTintList == null;

        // Theme colors are applied only when no tint list is found, so an existing tint list is
        // kept.
        if (nullRadioButtonTintList) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // False clears the tint by passing null.
        if (useMaterialThemeColors) {
            ButtonTintCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            ButtonTintCompat.setButtonTintList(this, null);
        }
    }
}
