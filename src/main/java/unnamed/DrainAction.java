package unnamed;

/**
 * index is the state id current when this drain was scheduled. The drain emits only if no newer
 * item has arrived since.
 */
public final class DrainAction implements x1 {
    public final BufferedSubscriber subscriber;
    public final int index;
    public DrainAction(BufferedSubscriber subscriber, int index) {
        this.subscriber = subscriber;
        this.index = index;
    }

    @Override
    public void call() {
        k11.a<Object> _state = subscriber.state;
        int _id = index;
        jl1 _child = subscriber.child;
        BufferedSubscriber _self = subscriber.self;

        final Object localValue;
        synchronized (_state) {
            if (_state.e) {
                // some other task is emitting so return
                return;
            }
            if (!_state.c) {
                // nothing to emit
                return;
            }
            if (_id != _state.a) {
                // not the correct id, some other call will do
                return;
            }

            localValue = _state.b;
            _state.b = null; // allow first layer of cleanup
            _state.c = false;
            _state.e = true;
        }

        try {
            _child.b(localValue);
        } catch (Throwable e) {
            cp.l(e, _self, localValue);
            return;
        }

        // Completion requested while emitting is delivered by this drain after the item.
        synchronized (_state) {
            // no completion arrived while emitting, so release the emitter flag
            if (!_state.d) {
                _state.e = false;
                return;
            }
        }
        // completion was requested while emitting
        _child.a();
    }
}
