package unnamed;

/**
 * A text selection across the pages (items) of a list: from startOffset in item startPosition to
 * endOffset in item endPosition. All zero when nothing is selected.
 */
public final class SelectionRange implements Cloneable {
    public int startPosition, startOffset, endPosition, endOffset;

    /** True when the selection covers no text. */
    public boolean isEmpty() {
        return startPosition == endPosition && startOffset >= endOffset;
    }

    @Override
    public SelectionRange clone() {
        SelectionRange copy = new SelectionRange();
        copy.startPosition = startPosition;
        copy.startOffset = startOffset;
        copy.endPosition = endPosition;
        copy.endOffset = endOffset;
        return copy;
    }
}
