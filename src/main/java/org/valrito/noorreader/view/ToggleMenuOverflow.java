/*
 * Overflow-menu icon that acts as a checkable toggle: a FrameLayout holding one
 * CheckableImageView, which keeps the checked state. A click flips that state, and each change
 * tints the icon with the accent colour when checked and the primary colour otherwise.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import org.valrito.android.widget.CheckableImageView;

public class ToggleMenuOverflow extends FrameLayout implements Checkable {
    public CheckableImageView icon;

    public ToggleMenuOverflow(Context context) {
        this(context, null);
    }

    public ToggleMenuOverflow(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The icon's gravity within the frame comes from a menu_gravity attribute in the app
        // namespace, defaulting to top-left when that attribute or the whole attribute set is
        // missing.
        int gravity = attrs != null
                ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "menu_gravity", Gravity.TOP | Gravity.LEFT)
                : Gravity.TOP | Gravity.LEFT;

        icon = new CheckableImageView(context);
        icon.setCheckable(false);
        icon.setImageResource(R.drawable.ic_menu_moreoverflow);
        icon.setColorFilter(ContextCompat.getColor(context, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        // The icon is a square of icon_size_small placed by that gravity.
        addView(icon, new FrameLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.icon_size_small),
                context.getResources().getDimensionPixelSize(R.dimen.icon_size_small),
                gravity));
    }

    @Override
    public final boolean performClick() {
        // Toggling before super.performClick lets the click listener read the new state through
        // isChecked.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        icon.setChecked(checked);
        // SRC_ATOP colours only the icon's opaque pixels, so the shape stays and only its colour
        // changes.
        icon.setColorFilter(ContextCompat.getColor(getContext(),
                        checked ? R.color.accent_color : R.color.primary_color),
                PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    @Override
    public final boolean isChecked() {
        return icon.isChecked();
    }

    @Override
    public final void toggle() {
        setChecked(!isChecked());
    }
}
