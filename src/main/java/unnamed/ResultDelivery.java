/*
 * Runnable that hands one stored result to a Consumer when run, letting ResultPoster deliver it on
 * a Handler's thread.
 */
package unnamed;

import androidx.core.util.Consumer;

public final class ResultDelivery implements Runnable {
    public final Consumer consumer;
    public final Object result;

    public ResultDelivery(Consumer consumer, Object result) {
        this.consumer = consumer;
        this.result = result;
    }

    @Override
    public final void run() {
        consumer.accept(result);
    }
}
