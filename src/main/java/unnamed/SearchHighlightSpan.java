/*
 * Background colour span with its own type, colour given at construction.
 */
package unnamed;

import android.text.style.BackgroundColorSpan;

public class SearchHighlightSpan extends BackgroundColorSpan {
    public SearchHighlightSpan(int color) {
        super(color);
    }
}
