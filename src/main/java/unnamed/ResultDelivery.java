package unnamed;

public final class ResultDelivery implements Runnable {
    public final Listener consumer;
    public final Object result;

    public ResultDelivery(Listener consumer, Object result) {
        this.consumer = consumer;
        this.result = result;
    }

    @Override
    public final void run() {
        // The result may be null when the call failed.
        consumer.accept(result);
    }
}
