/*
 * Button that, when inflated with attributes, reads a font path from the first of its styled
 * attributes and applies the typeface FontCache returns for it. The code-only constructor skips
 * this step.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import unnamed.FontCache;
import unnamed.FontStyleable;
import unnamed.StringChecks;

public class ButtonEx extends AppCompatButton {

    public ButtonEx(Context context) {
        super(context);
    }

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                FontStyleable.BUTTON_ATTRS);
        String fontPath = a.getString(0);
        // An empty or missing path keeps the theme font. Any exception during loading is printed,
        // and the default typeface stays.
        if (StringChecks.isNotEmpty(fontPath)) {
            try {
                Typeface tf = FontCache.getInstance().getTypeface(context,
                        fontPath);
                setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        a.recycle();
    }

}
