/*
 * Describes plain byte arrays to the ArrayPool contract. The size of an array is its length, the
 * alignment is 1, and newArray allocates a zero-filled array.
 */
package unnamed;

public final class ByteArrayPool implements ArrayPool<byte[]> {
    @Override
    public final String getName() {
        return "ByteArrayPool";
    }

    @Override
    public final int getAlignment() {
        return 1;
    }

    @Override
    public final int sizeOf(Object obj) {
        // Any object that is not a byte[] fails this cast with a ClassCastException.
        return ((byte[]) obj).length;
    }

    @Override
    public final Object newArray(int i) {
        return new byte[i];
    }
}
