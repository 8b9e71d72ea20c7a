/*
 * Runs the callable on whichever thread calls run, then posts the result so the consumer receives
 * it on the handler's thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;

public final class ResultPoster<T> implements Runnable {

    public Callable<T> callable;
    public Listener<T> consumer;
    public Handler handler;

    public ResultPoster(Handler handler, CallableSource callable, ListenerNotifier consumer) {
        this.callable = (Callable<T>) callable;
        this.consumer = (Listener<T>) consumer;
        this.handler = handler;
    }

    @Override
    public final void run() {
        T result = null;
        try {
            result = callable.call();
        } catch (Exception exception) {
            // a failed call delivers null
        }
        // Posting follows failures too, so the consumer gets null both on failure and when the
        // callable returns null.
        handler.post(new ResultDelivery(consumer, result));

    }
}
