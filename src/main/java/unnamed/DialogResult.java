package unnamed;

/**
 * A closed dialog as its listener sees it: the answer it was closed with.
 */
public interface DialogResult {

    enum Answer {OK, YES, NO, LATER, IGNORE, CANCEL}

    /** CANCEL when the dialog was closed without a button. */
    Answer getAnswer();
}
