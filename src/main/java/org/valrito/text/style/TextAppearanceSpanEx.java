/*
 * Applies an optional TTFFont, a fixed text size and state-dependent text and link colors to a
 * TextPaint. Measuring applies only the font and size; drawing repeats that step and then picks
 * colors for the paint's drawableState.
 */
package org.valrito.text.style;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.valrito.text.TTFFont;

public class TextAppearanceSpanEx extends MetricAffectingSpan
        implements ParcelableSpan {
    /** The font for the text. */
    private TTFFont font;
    /** Color state list for the text. */
    private ColorStateList textColor;
    /** Color state list for links. */
    private ColorStateList  linkColor;
    /**
     * Sets the size of the text.
     * */
    private int            textSize;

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
        dest.writeInt(textSize);

        // Each color list is preceded by a 1 or 0 marker telling a reader whether a ColorStateList
        // follows; the font and size come first and are always written.
        if(textColor != null) {
            dest.writeInt(1);
            textColor.writeToParcel(dest, flags);
        } else
            dest.writeInt(0);

        if(linkColor != null) {
            dest.writeInt(1);
            linkColor.writeToParcel(dest, flags);
        } else
            dest.writeInt(0);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Measuring state is reapplied first so drawn glyphs use the typeface and size the layout
        // measured with.
        updateMeasureState(ds);
        if (textColor != null) {
            // The 0 is the fallback color when no entry in the list matches drawableState.
            ds.setColor(textColor.getColorForState(ds.drawableState, 0));
        }
        if (linkColor != null) {
            ds.linkColor = linkColor.getColorForState(ds.drawableState, 0);
        }
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        if(this.font != null) {
            Typeface tf = ds.getTypeface();
            int fontStyle = 0;
            if (tf != null)
                fontStyle = tf.getStyle();

            Typeface font = this.font.getTypeface();

            int fakeStyle = fontStyle & ~font.getStyle();
            if((fakeStyle&Typeface.BOLD)!= 0)
                ds.setFakeBoldText(true);
            if((fakeStyle&Typeface.ITALIC) != 0)
                ds.setTextSkewX(-0.25f);

            ds.setTypeface(font);
        }

        // A size of 0 or below leaves the inherited size untouched; a positive value replaces it
        // outright instead of scaling it.
        if (textSize > 0)
            ds.setTextSize(textSize);
    }
}
