/*
 * Pairs a value array and a child-node array, both of length maxSize, with a parent task and a
 * size counter.
 */
package unnamed;

public final class PendingArray {
    public int size;
    public final Object[] values;
    public final Node3<Object>[] children;
    public final TaskNode parent;

    public PendingArray(TaskNode parent, int maxSize) {
        this.parent = parent;
        values = new Object[maxSize];
        children = new Node3[maxSize];
    }
}
