package unnamed;

/**
 * The buttons a MessageDialog offers.
 */
public enum DialogButtons {
    OK, YES_NO, YES_LATER_IGNORE
}
