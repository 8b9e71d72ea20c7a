/*
 * Applies one of three fixed looks to a button: each constant pairs a background drawable with a
 * text color state list, and setStyle sets both.
 */
package org.valrito.noorreader.util;

import android.os.Build;
import android.widget.Button;

import org.valrito.noorreader.R;

public enum  ButtonStyle {
    NORMAL(R.drawable.button_ripple_selector, R.color.button_text_color_light),
    PRIMARY(R.drawable.button_primary_selector, R.color.button_text_color_dark),
    ACCENT(R.drawable.button_accent_selector, R.color.button_text_color_dark);

    private int background;
    private int textColorList;

    ButtonStyle(int background, int textColorList) {
        this.background = background;
        this.textColorList = textColorList;
    }

    public void setStyle(Button button){
        button.setBackgroundResource(background);
        // From API 23 the theme-aware getColorStateList overload is used; older devices use the
        // overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            button.setTextColor(button.getContext().getResources().getColorStateList(textColorList, button.getContext().getTheme()));
        else
            button.setTextColor(button.getContext().getResources().getColorStateList(textColorList));
    }
}
