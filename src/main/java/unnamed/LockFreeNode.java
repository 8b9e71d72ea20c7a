/*
 * Node of a circular doubly-linked list changed only by compare-and-set. _next holds the next
 * node, a RemovedMarker meaning this node is removed (the marker wraps its successor), or a
 * PendingOperation that any reader completes before going on. _prev is a hint repaired lazily by
 * correctPrev. A new node links to itself both ways, forming a one-node list; helpRemove marks a
 * node, then correctPrev on the successor unlinks it and fixes its prev pointer.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeNode {

    /**
     * Typed as Object because _next also holds markers and pending operations; the field name
     * strings must match the fields.
     */
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_next");
    public static final AtomicReferenceFieldUpdater prevUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_prev");
    public static final AtomicReferenceFieldUpdater removedRefUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeNode.class, Object.class, "_removedRef");

    // Accessed by name through the updaters above
    public volatile Object _next = this;
    public volatile Object _prev = this;
    /**
     * Caches the RemovedMarker wrapping this node, so nodes removed in front of it can reuse one
     * instance.
     */
    private volatile Object _removedRef = null;

    // Walks back from the cached prev pointer to the live predecessor, unlinking removed nodes on the way
    public final LockFreeNode correctPrev() {
        outer:
        while (true) {
            LockFreeNode prev = (LockFreeNode) _prev;
            LockFreeNode cur = prev;
            LockFreeNode last = null;
            while (true) {
                Object next = cur._next;
                // cur links to this node, so it is the predecessor; a stale _prev is swapped in,
                // and a failed swap restarts the walk.
                if (next == this) {
                    if (prev == cur) {
                        return cur;
                    }
                    if (!prevUpdater.compareAndSet(this, prev, cur)) {
                        continue outer;
                    }
                    return cur;
                }
                // Returns null when this node is removed during the walk.
                if (isRemoved()) {
                    return null;
                }
                if (next == null) {
                    return cur;
                }
                // Completes another thread's pending operation, then restarts because links may
                // have changed.
                if (next instanceof PendingOperation) {
                    ((PendingOperation) next).perform(cur);
                    continue outer;
                }
                // cur is removed: with a known live predecessor last, last._next is swapped from
                // cur to cur's successor and the walk resumes from last; otherwise it steps back
                // through cur._prev.
                if (next instanceof RemovedMarker) {
                    if (last != null) {
                        if (!nextUpdater.compareAndSet(last, cur, ((RemovedMarker) next).node)) {
                            continue outer;
                        }
                        cur = last;
                        last = null;
                        continue;
                    }
                    cur = (LockFreeNode) cur._prev;
                    continue;
                }
                last = cur;
                cur = (LockFreeNode) next;
            }
        }
    }

    /**
     * Points excludedNode's prev at this node only while this node's next is still excludedNode,
     * retrying until the swap wins. If this node is removed by then, excludedNode repairs its own
     * prev.
     */
    public final void removeNode(LockFreeNode excludedNode) {
        while (true) {
            LockFreeNode prev = (LockFreeNode) excludedNode._prev;
            if (getNext() != excludedNode) {
                return;
            }
            if (prevUpdater.compareAndSet(excludedNode, prev, this)) {
                if (isRemoved()) {
                    excludedNode.correctPrev();
                }
                return;
            }
        }
    }

    /**
     * May return a RemovedMarker; only pending operations are resolved here.
     */
    public final Object getNext() {
        while (true) { // loop while helping
            Object next = _next;
            if (!(next instanceof PendingOperation)) return next;
            ((PendingOperation) next).perform(this);
        }
    }

    /**
     * Unwraps a removal marker to the successor node it holds.
     */
    public final LockFreeNode getNextNode() {
        Object next = getNext();
        RemovedMarker nextRemoved = (next instanceof RemovedMarker) ? (RemovedMarker) next : null;
        LockFreeNode node = (nextRemoved != null) ? nextRemoved.node : null;
        return node != null ? node : (LockFreeNode) next;
    }

    public boolean isRemoved() {
        return getNext() instanceof RemovedMarker;
    }

    // Marks this node as removed and then fixes the prev pointer of the following node
    public final void helpRemove() {
        Object next;
        while (true) {
            next = getNext();
            // Already marked, so another thread finished the removal.
            if (next instanceof RemovedMarker) {
                LockFreeNode removedNode = ((RemovedMarker) next).node;
                return;
            }
            // A node linked to itself leaves the loop without being marked.
            if (next == this) {
                break;
            }
            LockFreeNode nextNode = (LockFreeNode) next;
            RemovedMarker marker = (RemovedMarker) nextNode._removedRef;
            if (marker == null) {
                marker = new RemovedMarker(nextNode);
                // lazySet is enough here: a race can at worst create two markers wrapping the same
                // node.
                removedRefUpdater.lazySet(nextNode, marker);
            }
            // The swap marks this node removed; the successor then unlinks it while fixing its
            // prev. A failed swap re-reads next.
            if (nextUpdater.compareAndSet(this, next, marker)) {
                nextNode.correctPrev();
                return;
            }
        }
        LockFreeNode self = (LockFreeNode) next;
    }

    @Override
    public String toString() {
        // Simple class name from NodeNameSupplier, then "@", then FontStyleable.identityHex of the
        // node.
        return new NodeNameSupplier(this) + "@" + FontStyleable.identityHex(this);
    }

    /**
     * Completes against affected, the predecessor: a null failure means success and installs node,
     * otherwise next. The predecessor's link is swapped only from this operation, and removeNode
     * runs only when that swap wins on success.
     */
    public static abstract class RemoveOp extends CompletableOperation {
        public final LockFreeNode node;

        public RemoveOp(LockFreeNode node) {
            this.node = node;
        }

        public LockFreeNode next;

        @Override
        public final void complete(Object affected, final Object failure) {
            LockFreeNode prev = (LockFreeNode) affected;
            boolean success = (failure == null);
            LockFreeNode result = (success ? node : next);
            if (result != null) {
                if (nextUpdater.compareAndSet(prev, this, result) && success) {
                    node.removeNode(next);
                }
            }
        }
    }
}
