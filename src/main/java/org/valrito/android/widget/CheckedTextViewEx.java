/*
 * Checked text view that loads its font from XML the same way as the other widgets. A flag decides
 * whether a click flips the checked state before normal click handling runs.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import unnamed.FontCache;
import unnamed.FontStyleable;
import unnamed.StringChecks;

public class CheckedTextViewEx extends AppCompatCheckedTextView {

    public CheckedTextViewEx(Context context) {
        super(context);
    }

    public CheckedTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                FontStyleable.CHECKED_TEXT_VIEW_ATTRS);
        String fontPath = a.getString(0);
        // Nothing is loaded for an empty path, and a loading error is printed while the default
        // typeface is kept.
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

    /**
     * When false, performClick leaves the checked state alone but still runs the click listeners
     * through super.
     */
    public boolean clickToggles = true;

    @Override
    public final boolean performClick() {
        if (clickToggles) {
            toggle();

        }
        return super.performClick();
    }

}
