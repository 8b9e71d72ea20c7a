/*
 * Link span drawn in the paint's link color with the underline turned off.
 */
package org.valrito.text.style;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanEx extends URLSpan {
    public URLSpanEx(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
