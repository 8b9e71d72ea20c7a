/*
 * Implements an immutable set that keeps its members in an elements array, iterated in that order,
 * plus a separate open-addressed hash table used only by contains. The hash code is precomputed
 * and stored. Iteration goes through a list view built over elements on first use and cached in
 * asList.
 */
package unnamed;

import java.util.Iterator;

public final class RegularImmutableSet<E> extends ImmutableCollection<E>
{
    public static final RegularImmutableSet<Object> EMPTY;
    public final transient Object[] elements;
    public final transient Object[] hashTable;
    public final transient int hashCodeValue;
    public final transient int hashMask;
    public final transient int size;
    
    static {
        // The empty set has no hash table, so contains returns false without probing.
        EMPTY = new RegularImmutableSet<Object>(0, 0, 0, new Object[0], null);
    }
    
    public RegularImmutableSet(final int hashCodeValue, final int hashMask, final int size, final Object[] elements, final Object[] hashTable) {
        this.elements = elements;
        this.hashTable = hashTable;
        this.hashMask = hashMask;
        this.hashCodeValue = hashCodeValue;
        this.size = size;
    }
    
    public final ImmutableListSlice createAsList() {
        return ImmutableList.fromArray(this.size(), this.elements);
    }
    
    @Override
    public final boolean contains(final Object obj) {
        final Object[] hashTable = this.hashTable;
        if (obj == null || hashTable == null) {
            return false;
        }
        // Open addressing: probe successive slots until the element or an empty slot is found.
        for (int i = Hashing.smear(obj.hashCode()); ; ++i) {
            // The mask wraps the probe: with mask 7, a smeared hash of 13 starts at slot 5, then
            // tries 6, 7 and 0. The loop ends only on a match or a null slot, so the table must
            // keep at least one empty slot.
            final Object candidate = hashTable[i & this.hashMask];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(obj)) {
                return true;
            }
        }
    }
    
    @Override
    public final void copyInto(final Object[] array) {
        // The target array must hold at least size entries.
        System.arraycopy(this.elements, 0, array, 0, this.size);
    }
    
    @Override
    public final int hashCode() {
        return this.hashCodeValue;
    }
    
    @Override
    public final Object[] internalArray() {
        // Returns the backing array itself, not a copy; callers read its first size entries from
        // offset 0.
        return this.elements;
    }
    
    @Override
    public final int internalLength() {
        return this.size;
    }
    
    @Override
    public final int internalOffset() {
        return 0;
    }
    
    @Override
    public final Iterator iterator() {
        return this.unmodifiableIterator();
    }
    
    @Override
    public final BaseIterator<E> unmodifiableIterator() {
        // Builds the list view once and stores it, so later iterators reuse it.
        ImmutableList list = this.asList;
        if (list == null) {
            list = this.createAsList();
            this.asList = list;
        }
        return list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.size;
    }
}
