/*
 * Orders span objects by their start offset in the given Spanned; getSpanStart returns -1 for a
 * span not attached, which therefore sorts first.
 */
package unnamed;

import android.text.Spanned;

import java.util.Comparator;

public final class SpanStartComparator<T> implements Comparator<T> {

    public Spanned spanned;

    public SpanStartComparator(Spanned spanned) {
        this.spanned = spanned;
    }

    @Override
    public int compare(T a, T b) {
        return spanned.getSpanStart(a) -
                spanned.getSpanStart(b);
    }
}
