/*
 * Restyles text from a TextAppearance by swapping the typeface. Color and size change only when
 * they differ from the TextAppearance defaults. The same applyStyle runs for measuring and for
 * drawing, so laid-out widths match what is painted. For parceling, the appearance is written as a
 * Bundle.
 */
package org.valrito.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import unnamed.TextAppearance;

public class NoorTextSpan extends MetricAffectingSpan
        implements ParcelableSpan {

    private TextAppearance  style;

    public NoorTextSpan(TextAppearance style) {
        this.style = style;
    }

    @Override
    public int getSpanTypeId() {
        return 123456789;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(style.toBundle());
    }

    @Override
    public void updateDrawState(TextPaint dest) {
        applyStyle(dest, style);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        applyStyle(ds, style);
    }

    private void applyStyle(Paint paint, TextAppearance style){
        Typeface tf = paint.getTypeface();
        final int oldStyle = tf == null ? 0 : tf.getStyle();
        if(style.typeface != null) {
            Typeface newTf = style.typeface;
            // Fake the style bits the new typeface cannot render itself
            int fake = oldStyle & ~newTf.getStyle();
            // Example: a bold-italic paint (3) and an italic new typeface (2) give 3 & ~2 = 1, so
            // only bold is faked.
            if((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(newTf);
        }

        if(style.color != TextAppearance.DEFAULT_COLOR)
            paint.setColor(style.color);

        // Scale multiplies the paint's current size, so 16 px with a scale of 1.5 becomes 24 px.
        if(style.scale != TextAppearance.DEFAULT_SCALE)
            paint.setTextSize(paint.getTextSize() * style.scale);
    }
}
