package unnamed;

/**
 * Outcome of a sign-in step: the result on success, a message to show on failure.
 */
public interface AuthCallback<T> {
    void onSuccess(T result);

    void onFailure(String message);
}
