/*
 * Builds a fixed-size thread pool whose queue hands out tasks either newest-first or oldest-first.
 * Its threads come from a factory that names them, sets their priority and makes them non-daemon.
 */
package unnamed;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;

public final class ExecutorFactory {
    public static ThreadPoolExecutor createExecutor(int poolSize, int threadPriority, QueueProcessingType queueProcessingType) {
        final boolean lifo;

        // Any processing type other than LIFO gets a first-in-first-out LinkedBlockingQueue.
        lifo = queueProcessingType == QueueProcessingType.LIFO;
        BlockingQueue<Runnable> taskQueue =
                lifo ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        final ThreadFactory threadFactory = new NamedThreadFactory(threadPriority, "uil-pool-");
        // Core and maximum sizes are equal, so the pool never holds more than poolSize threads,
        // and the zero keep-alive has no effect.
        return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, taskQueue, threadFactory);
    }

    public static final class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each new factory takes the next pool number: the first gets
         * prefix uil-pool-1-thread-, the second uil-pool-2-thread-.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final int priority;
        public final String namePrefix;
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        public NamedThreadFactory(final int priority, final String s) {
            this.priority = priority;
            // Threads join the group of whichever thread created the factory.
            this.group = Thread.currentThread().getThreadGroup();
            this.namePrefix = new StringBuilder(s).append(poolNumber.getAndIncrement()).append("-thread-").toString();
        }

        @Override
        public final Thread newThread(final Runnable runnable) {
            // The name is the prefix plus a per-factory counter, e.g. uil-pool-1-thread-1, then
            // -2; a stack size of 0 lets the VM choose.
            final Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            // A new thread inherits daemon status from its creator, so this forces it to
            // non-daemon.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setPriority(this.priority);
            return thread;
        }
    }
}
