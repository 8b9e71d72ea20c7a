/*
 * Open-addressing hash set with linear probing over a power-of-two table. add hashes and masks a
 * key to a home slot, then steps forward until it finds an equal key, which it ignores, or an
 * empty slot. The table doubles once size reaches threshold, at three quarters of capacity.
 * shiftKeys deletes by shifting later keys backward, so probe chains never contain a gap.
 */
package unnamed;

public final class ObjectHashSet<T>  {

    public T[] table;
    public int size;

    public int mask;

    public final float loadFactor;

    public int threshold;

    public ObjectHashSet() {
        this.loadFactor = 0.75F;

        // numberOfLeadingZeros(15) is 28, so size is 4: capacity 16, mask 15, threshold 12.
        int size = 32 - Integer.numberOfLeadingZeros(15);
        int capacity = 1 << size;

        this.mask = capacity - 1;
        this.threshold = (int)(capacity * this.loadFactor);
        this.table = (T[]) new Object[capacity];
    }

    /**
     * A null key throws NullPointerException from hashCode; keys equal by equals are stored once.
     */
    public final void add(T o) {
        Object[] table = this.table;
        int mask = this.mask;
        // spread the hash bits before masking
        int hash = o.hashCode() * -1640531527;
        int index = (hash ^ hash >>> 16) & mask;

        Object key = table[index];
        if (key != null) {
            if (key.equals(o)) {
                return;
            }

            while(true) {
                ++index;
                index &= mask;

                key = table[index];
                if (key == null) {
                    break;
                }

                if (key.equals(o)) {
                    return;
                }
            }
        }

        table[index] = o;
        ++this.size;
        // Example: the 12th distinct key in a 16-slot table doubles it to 32 slots with threshold
        // 24.
        if (this.size >= this.threshold) {

            Object[] oldKeys = this.table;
            int oldSize = oldKeys.length;
            int newSize = oldSize << 1;
            int newMask = newSize - 1;
            Object[] newKeys = new Object[newSize];
            int pos = oldSize;

            // Scans the old table downward from its end until it has moved size keys, so size must
            // equal the number of filled slots; no equals check is needed because the keys are
            // already distinct.
            for (int q = this.size; q != 0; q--) {
                do {
                    --pos;
                } while (oldKeys[pos] == null);

                int keyHash = oldKeys[pos].hashCode() * -1640531527;
                int slot = (keyHash ^ keyHash >>> 16) & newMask;
                if (newKeys[slot] != null) {
                    do {
                        ++slot;
                        slot &= newMask;
                    } while(newKeys[slot] != null);
                }

                newKeys[slot] = oldKeys[pos];
            }

            this.mask = newMask;
            this.threshold = (int)(newSize * this.loadFactor);
            this.table = (T[]) newKeys;
        }
    }

    /**
     * keyTab[pos] must hold the key being removed, and mask must match keyTab. Size drops first,
     * and the loop stops at the first empty slot, which ends the probe chain.
     */
    public final void shiftKeys(int pos, int mask, Object[] keyTab) {
        --this.size;
        while (true) {
            int next = pos + 1;

            while(true) {
                next &= mask;
                Object currentKey = keyTab[next];
                if (currentKey == null) {
                    keyTab[pos] = null;
                    return;
                }

                int keyHash = currentKey.hashCode() * -1640531527;
                int slot = (keyHash ^ keyHash >>> 16) & mask;
                // The key at next moves into the hole at pos unless its home slot lies cyclically
                // in (pos, next]; after a move, the hole becomes next.
                if (pos <= next ? pos >= slot || slot > next : pos >= slot && slot > next) {
                    keyTab[pos] = currentKey;
                    pos = next;
                    break;
                }

                ++next;
            }
        }
    }
}
