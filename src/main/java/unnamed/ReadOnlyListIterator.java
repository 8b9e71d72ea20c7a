/*
 * Wraps a list iterator so callers can walk it both ways and read its indexes, while every change
 * fails. Each read call goes straight to the wrapped iterator, so the two share one position.
 */
package unnamed;

import java.util.ListIterator;

/**
 * A list iterator that reads through another one and refuses every change.
 */
public final class ReadOnlyListIterator<T> implements ListIterator<T> {

    /**
     * The wildcard lets an iterator over a subtype be read as T, since this class only hands
     * values out and never takes them in.
     */
    private final ListIterator<? extends T> delegate;

    public ReadOnlyListIterator(ListIterator<? extends T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public T next() {
        return delegate.next();
    }

    @Override
    public boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public T previous() {
        return delegate.previous();
    }

    @Override
    public int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public int previousIndex() {
        return delegate.previousIndex();
    }

    /**
     * Each change throws before the wrapped iterator is touched, so its list stays as it was.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(T object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(T object) {
        throw new UnsupportedOperationException();
    }
}
