/*
 * Iterates over an array in order without copying it, so later changes to its slots show up in
 * next; removal is refused.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ReadOnlyIterator<T> implements Iterator<T> {

    public final T[] array;
    public int position;

    public ReadOnlyIterator(T[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        return position < array.length;
    }

    @Override
    public final T next() {
        try {
            return array[position++];
        } catch (ArrayIndexOutOfBoundsException exception) {
            // Undoes the increment so position stays at the array length and repeated next calls
            // keep failing the same way.
            position--;
            throw new NoSuchElementException(exception.getMessage());
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
