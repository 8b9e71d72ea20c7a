package unnamed;

/**
 * Options of BidiClassifier.applyBidi for a page of markup; 0 asks for none.
 */
public final class BidiOptions {
    public final int flags;

    public BidiOptions(int flags) {
        this.flags = flags;
    }
}
