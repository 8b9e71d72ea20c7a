package unnamed;

/**
 * What callers read of a server reply: its code, message and data.
 */
public interface ApiResponse<T> {
    T getData();

    int getErrorCode();

    int getResultCode();

    String getMessage();

    String getErrorMessage();

    boolean isError();

    boolean hasError();
}
