package unnamed;

/**
 * What callers read of a server reply: its code, message and data.
 */
public interface ApiResponse<T> {
    T getData();

    int getErrorCode();

    String getErrorMessage();

    boolean hasError();
}
