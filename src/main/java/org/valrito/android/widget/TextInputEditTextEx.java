/*
 * Material text input field that applies a custom font when built from XML. It reads a font path
 * from index 0 of its styleable attributes and, if the path is not empty, applies the typeface
 * from the shared font cache; the context-only constructor keeps the default typeface.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import unnamed.FontCache;
import unnamed.FontStyleable;
import unnamed.StringChecks;

public class TextInputEditTextEx extends TextInputEditText {

    public TextInputEditTextEx(Context context) {
        super(context);
    }

    public TextInputEditTextEx(Context context,  AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, FontStyleable.TEXT_INPUT_EDIT_TEXT_EX);
        String fontPath = a.getString(0);
        if (StringChecks.isNotEmpty(fontPath)) {
            try {
                Typeface typeface = FontCache.getInstance().getTypeface(context,  fontPath);
                setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on every path, because font errors are caught and only logged above.
        a.recycle();
    }
}
