/*
 * Ties a CompletableFuture to a Retrofit call, so cancelling with interruption also cancels the
 * underlying call. Without interruption, only the future is cancelled.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import retrofit2.Call;

public final class CancellableFuture extends CompletableFuture<Object> {

    public final Call delegate;

    public CancellableFuture(Call delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning) {
            delegate.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
