package unnamed;

/**
 * Supplies the simple class name of the wrapped receiver, used by LockFreeNode.toString.
 */
public final class NodeNameSupplier extends ReceiverSupplier {
    @Override
    public Object get() {
        return this.receiver.getClass().getSimpleName();
    }

    public NodeNameSupplier(Object o) {
        super(o);
    }
}
