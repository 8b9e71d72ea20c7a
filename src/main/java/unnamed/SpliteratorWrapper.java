/*
 * Adapts a java.util.Spliterator to the SpliteratorBase interface. Traversal calls wrap each Sink
 * in a ConsumerAdapter so the underlying spliterator can feed it, and splits are wrapped in a new
 * SpliteratorWrapper. Size, characteristic and comparator queries pass straight through to the
 * wrapped spliterator.
 */
package unnamed;

import build.IgnoreJava8API;

import java.util.Comparator;
import java.util.Spliterator;
import java.util.function.Consumer;

@IgnoreJava8API
public final class SpliteratorWrapper<T> implements SpliteratorBase<T> {
    public final Spliterator<T> spliterator;

    public static final class ConsumerAdapter<T> implements Consumer<T> {

        public final Sink<T> consumer;

        public ConsumerAdapter(Sink<T> consumer) {
            // Null sinks are rejected at construction, so a missing action fails before any
            // traversal.
            if (consumer == null) {
                throw new NullPointerException();
            }
            this.consumer = consumer;
        }

        @Override
        @IgnoreJava8API
        public Consumer<T> andThen(Consumer<? super T> after) {
            if (after == null) throw new NullPointerException();

            // Builds a ChainedSink from this adapter's sink and the bridged after consumer, then
            // wraps it back into a Consumer.
            return new ConsumerAdapter<>(new ChainedSink(consumer, new ConsumerBridge(after)));
        }

        @Override
        public void accept(T t) {
            consumer.accept(t);
        }
    }

    public SpliteratorWrapper(Spliterator<T> spliterator) {
        if (spliterator == null) {
            throw new NullPointerException();
        }
        this.spliterator = spliterator;
    }

    @Override
    public SpliteratorBase<T> trySplit() {
        Spliterator<T> split = spliterator.trySplit();
        // A null split means the source would not divide, and that null is returned rather than
        // wrapped.
        if (split == null) return null;
        return new SpliteratorWrapper<>(split);
    }

    @Override
    public boolean tryAdvance(Sink<? super T> action) {
        // A fresh adapter is made for each call around the given sink.
        return spliterator.tryAdvance(new ConsumerAdapter<>(action));
    }

    @Override
    public void forEachRemaining(Sink<? super T> action) {
        spliterator.forEachRemaining(new ConsumerAdapter<>(action));
    }

    @Override
    public int characteristics() {
        return spliterator.characteristics();
    }

    @Override
    public long estimateSize() {
        return spliterator.estimateSize();
    }

    @Override
    public Comparator<? super T> getComparator() {
        return spliterator.getComparator();
    }

    @Override
    public long getExactSizeIfKnown() {
        return spliterator.getExactSizeIfKnown();
    }

    @Override
    public boolean hasCharacteristics(int characteristics) {
        return spliterator.hasCharacteristics(characteristics);
    }
}
