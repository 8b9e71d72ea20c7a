package unnamed;

/** Told by a text view how the user's text selection changes. */
public interface SelectionChangeListener {

    /** A selection thumb was taken to be dragged. */
    void onSelectionStarted();

    /** A dragged thumb moved the selection. */
    void onSelectionChanged();

    /** A selection was made (long press) or a thumb let go. */
    void onSelectionFinished();

    void onSelectionCleared();
}
