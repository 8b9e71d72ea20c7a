/*
 * Property reference whose get() returns the simple class name of its receiver, as
 * LockFreeNode.toString uses it.
 */
package unnamed;

import kotlin.jvm.internal.PropertyReference0;

public final class NodeNameSupplier extends PropertyReference0 {
    @Override
    public Object get() {
        return this.receiver.getClass().getSimpleName();
    }

    public NodeNameSupplier(Object o) {
        super(o);
    }
}
