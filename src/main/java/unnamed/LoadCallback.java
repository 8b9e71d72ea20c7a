package unnamed;

/**
 * Told how a background load went: the loaded item, or the message of what failed.
 */
public interface LoadCallback<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
