/*
 * Makes a throwable handler run at most once. The first handle call atomically moves _invoked from
 * 0 to 1 and then calls the handler. Every later call, from any thread, finds 1 and returns
 * without doing anything.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class InvokeOnce extends ThrowableHandler {
    /**
     * The updater finds the field by name through reflection, so _invoked must stay a volatile int
     * with exactly this name.
     */
    public static final AtomicIntegerFieldUpdater INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(InvokeOnce.class, "_invoked");
    private volatile int _invoked = 0;

    public final UnaryFunction<Throwable, VoidValue> handler;

    public InvokeOnce(HandlerFunction handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object cause) {
        handle((Throwable) cause);
        return VoidValue.INSTANCE;
    }

    @Override
    public final void handle(Throwable cause) {
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            handler.invoke(cause);
        }
    }
}
