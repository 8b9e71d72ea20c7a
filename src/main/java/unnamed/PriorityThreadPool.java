package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs queued tasks by priority: the lowest value first, equal values in
 * submission order. runningTasks holds the task being run; lock the pool to read it.
 */
public final class PriorityThreadPool extends ThreadPoolExecutor {
    public final ArrayList<Runnable> runningTasks = new ArrayList<>();
    private long submitted;

    public PriorityThreadPool(TimeUnit unit, PriorityBlockingQueue<Runnable> queue) {
        super(1, 1, 0, unit, queue);
    }

    public synchronized Future<?> submit(Runnable task, int priority) {
        PriorityTask t = new PriorityTask(task, priority, submitted++);
        execute(t);
        return t;
    }

    @Override
    protected synchronized void beforeExecute(Thread thread, Runnable r) {
        runningTasks.add(((PriorityTask) r).task);
    }

    @Override
    protected synchronized void afterExecute(Runnable r, Throwable t) {
        runningTasks.remove(((PriorityTask) r).task);
    }

    static final class PriorityTask extends FutureTask<Object> implements Comparable<PriorityTask> {
        final Runnable task;
        final int priority;
        final long order;

        PriorityTask(Runnable task, int priority, long order) {
            super(task, null);
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(PriorityTask o) {
            return priority != o.priority ? Integer.compare(priority, o.priority) : Long.compare(order, o.order);
        }
    }
}
