package unnamed;

/**
 * Told by a StoreView how many items its search has in the store, each time a page arrives.
 */
public interface CountListener {
    void onCountChanged(int count);
}
