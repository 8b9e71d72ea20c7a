/*
 * Draws the label as plain right-aligned text in a fixed red, at 0.7 of the text size. It has none
 * of the library's coloured corner band or styling from attributes.
 */
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for LabelView's LabelTextView (com.github.linger1216:labelview, not served): a TextView
 * that draws a small label text in its top corner.
 */
public class LabelTextView extends TextView {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String labelText;

    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(0xFFD32F2F);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelText != null) {
            labelPaint.setTextSize(getTextSize() * 0.7f);
            canvas.drawText(labelText, getWidth() - getPaddingRight(), getPaddingTop() - labelPaint.ascent(), labelPaint);
        }
    }
}
