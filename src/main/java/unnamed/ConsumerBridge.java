/*
 * Adapts a java.util.function.Consumer to the Sink interface by forwarding each accepted object to
 * it unchanged.
 */
package unnamed;

import java.util.function.Consumer;

public final class ConsumerBridge implements Sink {
    public final Consumer consumer;

    public ConsumerBridge(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(Object o) {
        consumer.accept(o);
    }
}
