package unnamed;

/** Told when the user taps inside the selected text. */
public interface SelectionClickListener {

    void onSelectionClick();
}
