/*
 * Thread factory that lets another factory create each thread, then appends " (Evictor)" to its
 * name; IoScheduler's worker pools use it for their eviction thread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class EvictorThreadFactory implements ThreadFactory {

    public final ThreadFactory factory;

    public EvictorThreadFactory(ThreadFactory factory) {
        this.factory = factory;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = factory.newThread(r);
        t.setName(t.getName() + " (Evictor)");
        return t;
    }
}
