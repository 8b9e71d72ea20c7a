/*
 * Reuses thread-backed workers across scheduling requests. createWorker takes an idle cached
 * worker from the current pool or creates a new one. When the returned EventLoopWorker is
 * unsubscribed, it schedules itself on that worker to put the worker back in the pool's expiring
 * queue with a new expiration time. Each pool's single evictor thread periodically drops workers
 * whose time has passed. The active pool lives in an AtomicReference: shutdown swaps in a stopped
 * sentinel pool, after which new workers get a sentinel worker that is already unsubscribed.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands out workers backed by cached threads. Idle workers are kept for the keep-alive time and
 * evicted afterwards.
 */
public final class IoScheduler extends Scheduler implements Shutdownable {
    /**
     * Keep-alive comes from the rx.io-scheduler.keepalive system property. Integer.getInteger
     * falls back to 60 seconds when the property is missing or not an integer.
     */
    public static final long KEEP_ALIVE_TIME;
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    /**
     * These sentinels are created in an already stopped state in the static block, so shutdown and
     * stopped-pool checks can compare by identity.
     */
    public static final CachedWorker SHUTDOWN_WORKER;
    public static final WorkerPool SHUTDOWN_POOL;
    public final AtomicReference<WorkerPool> pool;

    static {
        SHUTDOWN_WORKER = new CachedWorker(SchedulerThreadFactory.DEFAULT);
        SHUTDOWN_WORKER.unsubscribe();
        SHUTDOWN_POOL = new WorkerPool(null, 0, null);
        SHUTDOWN_POOL.stop();

        KEEP_ALIVE_TIME = Integer.getInteger("rx.io-scheduler.keepalive", 60);
    }

    public IoScheduler(SchedulerThreadFactory threadFactory) {
        // The pool starts as the sentinel and is replaced by compare-and-set. If another pool is
        // already present, the new pool is stopped so its evictor thread does not keep running.
        pool = new AtomicReference<>(SHUTDOWN_POOL);
        WorkerPool workerPool = new WorkerPool(threadFactory, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT);
        WorkerPool expected = SHUTDOWN_POOL;
        for (; ; ) {
            if (pool.compareAndSet(expected, workerPool)) {
                return;
            } else if (pool.get() != expected) {
                workerPool.stop();
                return;
            }
        }
    }

    @Override
    public Worker createWorker() {
        // The pool is read once here, so a worker created before shutdown keeps its reference to
        // the old pool.
        return new EventLoopWorker(pool.get());
    }

    @Override
    public void shutdown() {
        // The method returns at once if the sentinel is already set. Otherwise only the caller
        // whose compare-and-set wins stops the replaced pool, so concurrent calls stop it once.
        for (; ; ) {
            WorkerPool curr = pool.get();
            if (curr == SHUTDOWN_POOL) {
                return;
            }
            if (pool.compareAndSet(curr, SHUTDOWN_POOL)) {
                curr.stop();
                return;
            }
        }
    }

    public static final class EventLoopWorker extends Worker implements Action {
        public final CompositeSubscription subscriptions
                = new CompositeSubscription();
        public final WorkerPool pool;
        public final CachedWorker worker;
        public final AtomicBoolean once;

        public EventLoopWorker(WorkerPool pool) {
            this.pool = pool;
            this.once = new AtomicBoolean();
            CachedWorker cachedWorker;
            // A stopped pool has unsubscribed allWorkers and hands out SHUTDOWN_WORKER. Otherwise
            // the loop polls the expiring queue; poll can return null when another thread takes
            // the last entry after the isEmpty check, so the loop retries. A newly created worker
            // is added to allWorkers so that stop() reaches it.
            if (!pool.allWorkers.unsubscribed) {
                do {
                    if (pool.expiringWorkers.isEmpty()) {
                        // No cached worker found, so create a new one.
                        cachedWorker = new CachedWorker(pool.threadFactory);
                        pool.allWorkers.add(cachedWorker);
                        break;
                    }
                    cachedWorker = pool.expiringWorkers.poll();
                } while (cachedWorker == null);
            } else {
                cachedWorker = SHUTDOWN_WORKER;
            }
            this.worker = cachedWorker;
        }

        @Override
        public void unsubscribe() {
            // The once flag keeps repeated unsubscribe calls from putting the worker back twice.
            // The return runs as a task on the worker's own thread through call(), and it is not
            // tracked in subscriptions, so the unsubscribe below does not cancel it.
            if (once.compareAndSet(false, true)) {
                // Hand the worker back to the pool only once
                worker.schedule(this);
            }
            subscriptions.unsubscribe();
        }

        @Override
        public boolean isUnsubscribed() {
            return subscriptions.unsubscribed;
        }

        @Override
        public Subscription2 schedule(final Action action) {
            return scheduleActual(action, 0, null);
        }

        @Override
        public Subscription2 scheduleActual(final Action action, long delayTime, TimeUnit unit) {
            if (subscriptions.unsubscribed) {
                // don't schedule, we are unsubscribed
                return Subscriptions2.UNSUBSCRIBED;
            }

            // The wrapper checks subscriptions again when it runs, so a delayed action that comes
            // due after unsubscribe is skipped.
            ScheduledTask task = worker.scheduleTask(new Action() {

                @Override
                public void call() {
                    if (subscriptions.unsubscribed) {
                        return;
                    }
                    action.call();
                }
            }, delayTime, unit);
            subscriptions.add(task);
            // The task is tracked in this worker's subscriptions and is given a
            // ScheduledTask.Remover bound to the task and those subscriptions.
            task.cancelActions.add(new ScheduledTask.Remover(task, subscriptions));
            return task;
        }

        /**
         * The expiration is the current nanoTime plus keepAliveTime in nanoseconds; with 60
         * seconds that is now + 60,000,000,000. Every return adds the same keep-alive to the
         * current time, so queue order follows expiration order, which the evictor's early break
         * relies on.
         */
        @Override
        public void call() {
            // Refresh expire time before putting worker back in pool
            worker.expirationTime = System.nanoTime() + pool.keepAliveTime;

            pool.expiringWorkers.offer(worker);
        }

    }

    public static final class CachedWorker extends ThreadWorker {
        /**
         * Uses System.nanoTime units; it stays 0 until the worker is first returned to a pool.
         */
        public long expirationTime;

        public CachedWorker(ThreadFactory threadFactory) {
            super(threadFactory);
            this.expirationTime = 0L;
        }

    }

    public static final class WorkerPool {
        public final ThreadFactory threadFactory;
        public final long keepAliveTime;
        public final ConcurrentLinkedQueue<CachedWorker> expiringWorkers;
        public final CompositeSubscription allWorkers;
        public final ScheduledExecutorService executor;
        public final ScheduledFuture<?> evictorTask;

        public WorkerPool(ThreadFactory threadFactory, long keepAliveTime, TimeUnit unit) {
            this.threadFactory = threadFactory;
            // Keep-alive is stored in nanoseconds. A null unit, as in the sentinel pool, gives 0
            // and no evictor.
            this.keepAliveTime = unit != null ? unit.toNanos(keepAliveTime) : 0L;
            this.expiringWorkers = new ConcurrentLinkedQueue<>();
            this.allWorkers = new CompositeSubscription();

            ScheduledExecutorService evictor = null;
            ScheduledFuture<?> task = null;
            if (unit != null) {
                evictor = Executors.newScheduledThreadPool(1, new EvictorThreadFactory(threadFactory));
                ThreadWorker.configureExecutor(evictor);
                // The first run is delayed by the keep-alive, and each later run waits one
                // keep-alive after the previous one ends. A worker returned at time t expires at t
                // + 60 s and is removed by about t + 120 s at most.
                task = evictor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (!expiringWorkers.isEmpty()) {
                            long currentTimestamp = System.nanoTime();

                            for (CachedWorker cachedWorker : expiringWorkers) {
                                if (cachedWorker.expirationTime <= currentTimestamp) {
                                    // remove returns true only for the thread that actually took
                                    // the worker out of the queue, so allWorkers.remove runs once
                                    // per worker. A worker that was just taken by a new
                                    // EventLoopWorker is left alone.
                                    if (expiringWorkers.remove(cachedWorker)) {
                                        allWorkers.remove(cachedWorker);
                                    }
                                } else {
                                    // Queue is ordered with the worker that will expire first in the beginning, so when we
                                    // find a non-expired worker we can stop evicting.
                                    break;
                                }
                            }
                        }
                    }
                }, this.keepAliveTime, this.keepAliveTime, TimeUnit.NANOSECONDS);
            }
            executor = evictor;
            evictorTask = task;
        }

        /**
         * The finally block unsubscribes allWorkers even if cancelling the evictor throws. After
         * that, EventLoopWorkers built on this pool receive SHUTDOWN_WORKER.
         */
        public void stop() {
            try {
                if (evictorTask != null) {
                    evictorTask.cancel(true);
                }
                if (executor != null) {
                    executor.shutdownNow();
                }
            } finally {
                allWorkers.unsubscribe();
            }
        }
    }
}
