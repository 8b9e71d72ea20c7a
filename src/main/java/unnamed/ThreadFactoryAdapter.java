package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * A scheduler whose workers run on threads from the given factory.
 */
public final class ThreadFactoryAdapter extends bf1 {
    public final ThreadFactory _factory;

    public ThreadFactoryAdapter(vd1 factory) {
        _factory = factory;
    }

    /**
     * Each worker made here runs on threads from the stored factory.
     */
    @Override
    public bf1.a a() {
        return new kw0(_factory);
    }
}
