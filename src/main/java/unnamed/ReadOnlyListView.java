/*
 * Read methods forward straight to the delegate list. subList wraps its result again so that
 * sub-ranges stay read-only views of the same data. iterator walks an array snapshot, while
 * listIterator wraps the delegate's live list iterator.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Exposes a list of T or of a subtype of T as a List<T>. Reads go to the delegate, every mutator throws
 * UnsupportedOperationException, and later changes to the delegate show through.
 */
public final class ReadOnlyListView<T> implements List<T> {

    /**
     * The field is public and mutable, so reassigning it changes what the view shows. Only size
     * handles a null delegate, by returning 0; every other read dereferences it.
     */
    public List<? extends T> delegate;

    public ReadOnlyListView(List<? extends T> listToView) {
        this.delegate = listToView;
    }

    @Override
    public final boolean add(T object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(int location, T object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int location, Collection<? extends T> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        return delegate.contains(object);
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        return delegate.containsAll(collection);
    }

    @Override
    public final T get(int location) {
        return delegate.get(location);
    }

    @Override
    public final int indexOf(Object object) {
        return delegate.indexOf(object);
    }

    @Override
    public final boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public final Iterator<T> iterator() {
        // toArray copies the contents at call time, so this iterator does not see delegate changes
        // made after it is created.
        return new ReadOnlyIterator<>((T[]) delegate.toArray());
    }

    @Override
    public final int lastIndexOf(Object object) {
        return delegate.lastIndexOf(object);
    }

    @Override
    public final ListIterator<T> listIterator() {
        // Wraps the delegate's live iterator, so traversal sees the delegate's contents as they
        // are while iterating.
        return new ReadOnlyListIterator<>(delegate.listIterator());
    }

    @Override
    public final ListIterator<T> listIterator(int location) {
        // location ranges from 0 to size inclusive, and the delegate rejects anything outside with
        // IndexOutOfBoundsException.
        return new ReadOnlyListIterator<>(delegate.listIterator(location));
    }

    @Override
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final T remove(int location) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final T set(int location, T object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int size() {
        return delegate != null ? delegate.size() : 0;
    }

    @Override
    public final Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public final <T1> T1[] toArray(T1[] contents) {
        // Follows the delegate's contract: contents is filled if large enough, otherwise a new
        // array of its runtime type is returned.
        return delegate.toArray(contents);
    }

    @Override
    public final List<T> subList(int start, int end) {
        // start is inclusive and end exclusive, so subList(1, 3) of [a, b, c, d] shows [b, c],
        // still backed by the delegate.
        return new ReadOnlyListView<T>(delegate.subList(start, end));
    }
}
