/*
 * Yields a Response for an OkHttp interceptor chain. The nested Callback declares nothing.
 */
package unnamed;

import okhttp3.Interceptor;
import okhttp3.Response;

public interface ResponseSource {
    Response getResponse(Interceptor.Chain chain);

    interface Callback {

    }
}
