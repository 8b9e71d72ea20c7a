/*
 * Switches text to the typeface of a TTFFont. When the current typeface has bold or italic bits
 * that the new one lacks, the paint fakes those styles. Measuring and drawing run the same
 * routine, so widths match rendering, and only the font is written to a Parcel.
 */
package org.valrito.text.style;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.valrito.text.TTFFont;

public class TypefaceSpanEx extends MetricAffectingSpan
        implements ParcelableSpan {
    /** The font for the text. */
    private TTFFont font;

    public TypefaceSpanEx() {
    }

    public TypefaceSpanEx(TTFFont font) {
        this.font = font;
    }

    @Override
    public int getSpanTypeId() {
        return 30;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(font, 0);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, font);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        applyCustomTypeFace(ds, font);
    }

    private static void applyCustomTypeFace(Paint paint, TTFFont font) {
        Typeface tf = paint.getTypeface();
        int fontStyle = 0;
        if (tf != null)
            fontStyle = tf.getStyle();

        Typeface newTf = font.getTypeface();

        // Example: a bold current style (1) and a regular new typeface (0) give 1 & ~0 = 1, so
        // fake bold is switched on.
        int fakeStyle = fontStyle & ~newTf.getStyle();
        if((fakeStyle&Typeface.BOLD)!= 0)
            paint.setFakeBoldText(true);
        if((fakeStyle&Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);

        paint.setTypeface(newTf);
    }
}
