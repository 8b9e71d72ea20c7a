package unnamed;

/**
 * Told how many of a list's items are checked (or done) out of how many.
 */
public interface ProgressListener {

    void onChanged(int count, int total);
}
