/*
 * A text span that swaps in a typeface, loaded by path through FontCache or given directly, for
 * both drawing and measuring.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.valrito.noorreader.app.ReaderApp;

/**
 * Draws its text in the font at the given path ("assets://fonts/..."); the style bits of the
 * paint's own typeface are kept.
 */
public final class FontSpan extends MetricAffectingSpan {
    public final Typeface typeface;

    public FontSpan(String fontPath) {
        typeface = FontCache.getInstance().getTypeface(ReaderApp.appContext, fontPath);
    }

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * A null typeface, such as from a load that gave none, leaves the paint untouched.
     */
    private void apply(Paint paint) {
        if (typeface == null)
            return;
        Typeface old = paint.getTypeface();
        // Style bits the old typeface has and the new one lacks are faked: old BOLD_ITALIC over a
        // plain typeface fakes both, over a bold one only the italic skew.
        int fake = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(typeface);
    }
}
