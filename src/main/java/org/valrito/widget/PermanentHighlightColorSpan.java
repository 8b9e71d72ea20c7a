/*
 * Background-color span that also holds a Long tag, which may be null and is returned unchanged by
 * getTag.
 */
package org.valrito.widget;

import android.text.style.BackgroundColorSpan;

public class PermanentHighlightColorSpan extends BackgroundColorSpan {

    private Long tag;

    public PermanentHighlightColorSpan(Long tag, int color) {
        super(color);
        this.tag = tag;
    }

    public Long getTag() {
        return tag;
    }
}
