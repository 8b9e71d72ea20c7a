/*
 * Receives the outcome of a Retrofit call: one method takes a failure, the other the response.
 */
package unnamed;

import retrofit2.Response;

public interface ResponseCallback<T> {
    void onError(Throwable throwable);

    void onSuccess(Response response);
}
