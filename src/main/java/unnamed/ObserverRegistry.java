package unnamed;

/**
 * Something observers of type T register with to hear of its changes.
 */
public interface ObserverRegistry<T> {

    void registerObserver(T observer);

    void unregisterObserver(T observer);

    void unregisterAll();
}
