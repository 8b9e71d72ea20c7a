/*
 * Auto-complete text field that applies the app's regular font from both constructors, except when
 * isInEditMode reports a layout editor preview.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import org.valrito.noorreader.app.Font;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import unnamed.PageViewStyleables;

/**
 * set typeface smartAutoCompleteTextView goto dialog
 */
public class SmartAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public SmartAutoCompleteTextView(Context context) {
        super(context);
        // Only the running app sets the typeface; the preview keeps the default one.
        if (!isInEditMode())
            setTypeface(Font.REGULAR.getTypeface());
    }

    public SmartAutoCompleteTextView(Context context, AttributeSet attrs) {
        // Uses the theme's autoCompleteTextViewStyle attribute as the default style.
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, PageViewStyleables.smartAutoCompleteAttrs, 0, 0);
        typedArray.recycle();

        if (!isInEditMode())
            setTypeface(Font.REGULAR.getTypeface());
    }
}
