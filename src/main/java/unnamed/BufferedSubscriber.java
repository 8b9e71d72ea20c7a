package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import rx.internal.subscriptions.Unsubscribed;

/**
 * Keeps only the latest item. Each item schedules a DrainAction and cancels the previously
 * scheduled one, so only the newest pending item reaches child.
 */
public final class BufferedSubscriber extends qs1<Object> {
    public final k11 parent;
    public final fl1 producer;
    public final bf1.a worker;
    public final jl1 child;

    /**
     * Shared with DrainAction. Every read and write happens under this object's monitor.
     */
    public final k11.a<Object> state = new k11.a<Object>();
    /**
     * Passed to the error handler as the failing subscriber.
     */
    public final BufferedSubscriber self = this;

    public BufferedSubscriber(k11 parent, qs1 child, fl1 producer, bf1.a worker, jl1 c) {
        super(child, true);
        this.parent = parent;
        this.producer = producer;
        this.worker = worker;
        this.child = c;
    }

    @Override
    public void a() {
        // exhaust the buffer before completing
        final k11.a<Object> _state = this.state;
        final jl1 _child = this.child;

        final Object localValue;
        final boolean localHasValue;
        synchronized (_state) {
            // An emission is in progress. Setting d makes that DrainAction deliver the completion
            // once it finishes.
            if (_state.e) {
                _state.d = true;
                return;
            }
            localValue = _state.b;
            localHasValue = _state.c;
            _state.b = null; // allow first layer of cleanup
            _state.c = false;
            // Marks emitting, so a pending DrainAction returns without emitting.
            _state.e = true;
        }
        try {
            if (localHasValue) {
                _child.b(localValue);
            }
        } catch (Throwable e) {
            // A failing emission is routed to cp.l, and completion is not forwarded.
            cp.l(e, this, localValue);
            return;
        }
        _child.a();
    }

    @Override
    public void b(Object t) {
        k11.a<Object> _state = this.state;
        int id;
        synchronized (_state) {
            // we need to increment first otherwise it can see a later state and prematurely
            // emit the onCompleted or an older item
            _state.b = t;
            _state.c = true;
            // increment unique id each time notification occurs so delayed emission can determine
            // if a newer notification has arrived and thus it should no-op
            id = ++_state.a;
        }

        vs1 next = worker.b(new DrainAction(this, id), parent.a, parent.b);
        if (next == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        // swap in the newly scheduled emission and cancel the previous one
        AtomicReference current = producer.a;
        vs1 previous;
        // If the slot is already Unsubscribed, the new emission is cancelled and nothing is
        // stored. Otherwise the loop swaps it in, retrying on contention, and then cancels the one
        // it replaced.
        do {
            previous = (vs1) current.get();
            if (previous == Unsubscribed.INSTANCE) {
                next.unsubscribe();
                return;
            }
        } while (!current.compareAndSet(previous, next));
        if (previous != null) {
            previous.unsubscribe();
        }
    }

    @Override
    public void onError(Throwable e) {
        // immediately propagate the error but first clear state so buffered values are not published
        child.onError(e);
        unsubscribe();
        // increment the state (to invalidate any in-flight emissions) and clear values
        k11.a<Object> _state = this.state;
        synchronized (_state) {
            _state.a++;
            _state.b = null;
            _state.c = false;
        }
    }

    @Override
    public void d() {
        e(Long.MAX_VALUE);
    }
}
