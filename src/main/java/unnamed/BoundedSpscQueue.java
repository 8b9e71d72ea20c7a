package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class BoundedSpscQueue<E> extends AbstractArrayQueue<E> {
    /**
     * Default cap of 4096 slots for the look-ahead step, overridable by system property; read once
     * when the class loads.
     */
    public static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);

    public final AtomicLong producerIndex = new AtomicLong();

    public long producerLimit;
    public final int lookAheadStep;
    public final AtomicLong consumerIndex = new AtomicLong();

    public BoundedSpscQueue(int capacity) {
        super(capacity);
        // A quarter of the capacity, capped: capacity 64 gives 16. Capacity below 4 gives 0, so
        // every offer checks the current slot.
        this.lookAheadStep = Math.min(capacity / 4, maxLookAheadStep);
    }

    @Override
    public final boolean isEmpty() {
        return this.producerIndex.get() == this.consumerIndex.get();
    }

    @Override
    public final boolean offer(final E e) {
        // Null marks an empty slot, so it cannot be stored.
        if (e == null) {
            throw new NullPointerException("Null is not a valid element");
        }

        final long currProducerIndex = this.producerIndex.get();
        final int offset = (int) currProducerIndex & this.mask;

        // Below producerLimit the slots are known to be free, so the buffer is not read at all.
        if (currProducerIndex >= this.producerLimit) {
            final long lookAheadElementIndex = currProducerIndex + this.lookAheadStep;
            // The consumer clears slots in order, so a free slot lookAheadStep ahead means every
            // slot up to it is free.
            if (this.buffer.get(this.mask & (int) lookAheadElementIndex) != null) {
                if (this.buffer.get(offset) != null) {
                    return false;
                }
            } else {
                this.producerLimit = lookAheadElementIndex;
            }
        }
        // The element is stored before the index moves, so size() never counts a slot that is not
        // yet written.
        this.buffer.lazySet(offset, e);
        this.producerIndex.lazySet(currProducerIndex + 1);
        return true;
    }

    @Override
    public final E peek() {
        return this.buffer.get(this.mask & (int) this.consumerIndex.get());
    }

    @Override
    public final E poll() {
        final long currConsumerIndex = this.consumerIndex.get();
        final int offset = (int) currConsumerIndex & this.mask;
        final AtomicReferenceArray<E> buffer = this.buffer;

        // Emptiness is judged by the slot itself, not by comparing indices.
        final E e = buffer.get(offset);
        if (e == null) {
            return null;
        }
        // The slot is cleared before the index advances; the producer relies on a null slot to
        // reuse it.
        buffer.lazySet(offset, null);
        this.consumerIndex.lazySet(currConsumerIndex + 1);
        return e;
    }

    @Override
    public final int size() {
        /*
         * It is possible for a thread to be interrupted or reschedule between the read of the producer and consumer
         * indices, therefore protection is required to ensure size is within valid range. In the event of concurrent
         * polls/offers to this method the size is OVER estimated as we read consumer index BEFORE the producer index.
         */
        long after = consumerIndex.get();
        while (true) {
            final long before = after;
            final long currentProducerIndex = producerIndex.get();
            after = consumerIndex.get();
            if (before == after) return ((int) (currentProducerIndex - after));
        }
    }
}
