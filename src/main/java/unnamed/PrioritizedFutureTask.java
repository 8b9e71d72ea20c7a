/*
 * Wraps a BookIndexTask as a FutureTask with a null result, and orders tasks by ascending priority
 * so that smaller values sort first.
 */
package unnamed;

import java.util.concurrent.FutureTask;

import org.valrito.noorreader.bookserivce.BookIndexTask;

public final class PrioritizedFutureTask<T> extends FutureTask<T> implements Comparable {
    public volatile int priority = 0;
    public Runnable task;

    public PrioritizedFutureTask(BookIndexTask task, int priority) {
        super(task, null);
        this.priority = priority;

        this.task = task;
    }

    @Override
    public int compareTo(Object another) {
        return Integer.valueOf(priority).compareTo(((PrioritizedFutureTask<T>) another).priority);
    }
}
