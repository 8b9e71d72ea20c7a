/*
 * Draws a link in the paint's link colour without the underline, and sets nothing else on the
 * paint.
 */
package org.valrito.android.text.style;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class SimpleUrlSpan extends URLSpan {
    public SimpleUrlSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
