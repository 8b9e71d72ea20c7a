package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.valrito.noorreader.bookserivce.BookIndexTask;

/**
 * One worker thread that runs queued index tasks by priority, the lowest value first.
 * runningTasks holds the task being run; lock the pool to read it.
 */
public final class PriorityThreadPool extends ThreadPoolExecutor {
    public final ArrayList<Runnable> runningTasks = new ArrayList<>();

    public PriorityThreadPool(TimeUnit unit, PriorityBlockingQueue<Runnable> queue) {
        super(1, 1, 0, unit, queue);
    }

    public synchronized Future<?> submit(BookIndexTask task, int priority) {
        PrioritizedFutureTask<Object> t = new PrioritizedFutureTask<>(task, priority);
        execute(t);
        return t;
    }

    @Override
    protected synchronized void beforeExecute(Thread thread, Runnable r) {
        runningTasks.add(((PrioritizedFutureTask<?>) r).task);
    }

    @Override
    protected synchronized void afterExecute(Runnable r, Throwable t) {
        runningTasks.remove(((PrioritizedFutureTask<?>) r).task);
    }
}
