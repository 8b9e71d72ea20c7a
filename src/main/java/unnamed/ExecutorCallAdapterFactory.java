/*
 * Call adapter factory for ApiCall return types, whose adapters carry the callback executor. get
 * accepts only parameterized ApiCall types and hands the response type to a ResponseAdapter.
 * ExecutorCall wraps another ApiCall so that enqueue callbacks run on callbackExecutor, while
 * execute, cancel and isCanceled go straight to the delegate.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public final class ExecutorCallAdapterFactory extends CallAdapterFactory.Factory {

    public final Executor callbackExecutor;

    public ExecutorCallAdapterFactory(final Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public final CallAdapterFactory get(final Type returnType) {

        // Any other raw type gets null rather than an adapter.
        if (TypeUtils.getRawType(returnType) != ApiCall.class) {
            return null;
        }

        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(
                    "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }

        // Index 0 picks the single type argument, as in ApiCall<Foo>, and its bound becomes the
        // adapter's response type.
        final Type responseType = TypeUtils.getParameterUpperBound(0, (ParameterizedType) returnType);

        return new ResponseAdapter(this, responseType);
    }

    public static final class ExecutorCall<T> implements ApiCall<T> {

        public final Executor callbackExecutor;

        public final ApiCall<T> delegate;

        public ExecutorCall(final Executor callbackExecutor, final ApiCall<T> delegate) {

            this.callbackExecutor = callbackExecutor;
            this.delegate = delegate;
        }

        @Override
        public final void enqueue(final ResponseCallback<T> callback) {

            // The delegate still does the work; only the delivery of its result is reposted, so
            // callback methods run through callbackExecutor rather than on the delegate's thread.
            this.delegate.enqueue(new ResponseCallback<T>() {

                @Override
                public final void onResponse(final Response<T> response) {

                    final Executor executor = ExecutorCall.this.callbackExecutor;

                    executor.execute(() -> callback.onResponse(response));
                }

                @Override
                public final void onFailure(final Throwable t) {

                    final Executor executor = ExecutorCall.this.callbackExecutor;

                    executor.execute(() -> callback.onFailure(t));
                }

            });

        }

        @Override
        public final Response<T> execute() throws IOException {
            // Bypasses callbackExecutor: the delegate's result is returned directly to the caller.
            return this.delegate.execute();
        }

        @Override
        public final void cancel() {
            this.delegate.cancel();
        }

        @Override
        public final ApiCall<T> clone() {
            // A clone wraps a clone of the delegate and keeps the same executor.
            return new ExecutorCall<>(this.callbackExecutor, this.delegate.clone());
        }

        @Override
        public final boolean isCanceled() {
            return this.delegate.isCanceled();
        }

    }
}
