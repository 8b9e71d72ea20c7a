/*
 * Draws text from data.b.b at x and baseline y with typeface data.b.d, then restores the paint's
 * previous typeface so later drawing with the same paint is unaffected.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class zz1 extends dz {

    public zz1(cz data) {
        super(data);
    }

    @Override
    public final void draw(
            Canvas canvas,
            @SuppressLint("UnknownNullness") CharSequence text,
            int start,
            int end,
            float x,
            int top,
            int y,
            int bottom,
            Paint paint
    ) {
        final androidx.emoji2.text.d inst = androidx.emoji2.text.d.a();

        // getClass throws NullPointerException if d.a() returned null, so drawing stops before the
        // paint is touched.
        inst.getClass();
        cz data = this.b;
        Typeface oldTypeface = paint.getTypeface();
        paint.setTypeface(data.b.d);
        // The start index is twice data.a; data.a 3 starts at index 6.
        int strIndex = data.a * 2;
        canvas.drawText(data.b.b, strIndex, 2, x, (float) y, paint);
        paint.setTypeface(oldTypeface);
    }
}
