/*
 * A resumable step that keeps a parent resumable and the TaskNode it runs under. unsubscribe hands
 * a live parent back to the Interceptor stored in that node, then replaces the parent with the
 * completed marker.
 */
package unnamed;

public abstract class LinkedSubscriber extends BaseResumable {

    public transient Resumable<Object> parent;
    public final TaskNode subscriptions;


    public LinkedSubscriber(Resumable<Object> completion, TaskNode subscriptions) {
        super(completion);
        this.subscriptions = subscriptions;
    }

    public LinkedSubscriber() {
        super(null);
        // throw null raises a NullPointerException, so this no-argument constructor can never
        // produce an instance.
        throw null;
    }


    @Override
    public final TaskNode getSubscriptions() {
        TaskNode res = subscriptions;
        ErrorLogger.checkNotNull(res);
        return res;
    }

    @Override
    public final void unsubscribe() {
        Resumable<Object> target = parent;
        // Nothing is released when there is no parent or the step is its own parent.
        if (target != null && target != this) {
            final TaskNode subscriptions = this.subscriptions;
            ErrorLogger.checkNotNull(subscriptions);
            TaskNode.Entry entry = subscriptions.get(Interceptor.Key.INSTANCE);
            ErrorLogger.checkNotNull(entry);
            ((Interceptor) entry).release(target);
        }
        this.parent = CompletedResumable.INSTANCE;
    }
}
