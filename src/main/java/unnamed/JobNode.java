/*
 * Node that a job registers as a handler; isActive is always true and it holds no list of its own.
 * remove detaches the node: if the job's state is this node, it is swapped back to the empty state
 * by compare-and-set, retrying while the state is unchanged; if the state holds a list, the node
 * unlinks itself from it. getJob throws unless job was assigned first.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class JobNode extends Node2 implements JobHandle, ListHolder {
    public JobSupport job;

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final NodeList2 getList() {
        return null;
    }

    @Override
    public final void remove() {
        JobSupport jobSupport = getJob();
        // The outer loop re-reads the state whenever the compare-and-set loses to a concurrent
        // change, then decides again.
        while (true) {
            Object state = jobSupport.getState();
            if (state instanceof JobNode) {
                if (state == this) {
                    // Detach this node by swapping the job state back to the empty state
                    AtomicReferenceFieldUpdater atomicRefUpdater = JobSupport.stateUpdater;
                    EmptyState empty = JobStates.EMPTY;
                    boolean removed = false;
                    while (true) {
                        if (atomicRefUpdater.compareAndSet(jobSupport, state, empty)) {
                            removed = true;
                            break;
                        } else if (atomicRefUpdater.get(jobSupport) != state) {
                            break;
                        }
                    }
                    if (removed) {
                        return;
                    }
                } else {
                    // A different single node occupies the state, so this node is not attached
                    // there.
                    return;
                }
            } else {
                if (state instanceof ListHolder && ((ListHolder) state).getList() != null) {
                    unlinkNode();
                }
                return;
            }
        }
    }

    public final JobSupport getJob() {
        JobSupport jobSupport = this.job;
        if (jobSupport != null) {
            return jobSupport;
        }
        LateinitException e = new LateinitException("lateinit property job has not been initialized");
        ErrorLogger.sanitizeStackTrace(ErrorLogger.class.getName(), e);
        throw e;
    }

    @Override
    public final String toString() {
        String simpleName = getClass().getSimpleName();
        return simpleName + "@" + FontStyleable.hexAddress(this) + "[job@" + FontStyleable.hexAddress(getJob()) + "]";
    }
}
