/*
 * Generic contract to test a value and to supply a next value.
 */
package unnamed;

public interface ValueMatcher<T> {
    boolean matches(T t);

    T next();
}
