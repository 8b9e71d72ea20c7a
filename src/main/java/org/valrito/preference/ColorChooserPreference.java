/*
 * Presents a color picker as a preference and stores the chosen color as an int. A click builds a
 * picker seeded with the stored color, or with the default color when nothing is stored yet, and
 * selecting a color persists it at once.
 */
package org.valrito.preference;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import unnamed.ColorPickerDialog;
import unnamed.ColorPickerListener;

public class ColorChooserPreference extends DialogPreference implements ColorPickerListener {

    /**
     * Fallback color used until a color is persisted. It comes from the android:defaultValue
     * attribute, or Color.BLACK when that is absent, and setDefaultValue replaces it.
     */
    int defaultColor;

    public ColorChooserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "defaultValue", Color.BLACK);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        // A default that is not an Integer throws ClassCastException here.
        defaultColor = (Integer) defaultValue;
    }

    @Override
    public void onDialogDismiss(ColorPickerDialog dialog) {
    }
    @Override
    public void onColorSelected(ColorPickerDialog dialog, int color) {
        persistInt(color);
    }

    @Override
    protected void onClick() {
        getDialog().show();
    }

    @Override
    public Dialog getDialog() {
        // A new ColorPickerDialog is built on every call, so each click shows a picker seeded with
        // the latest persisted value.
        int color = getPersistedInt(defaultColor);
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), color, this);
        return dialog.getDialog();
    }
}
