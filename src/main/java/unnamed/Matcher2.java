package unnamed;

/**
 * A test on values of T, plus next() returning a T.
 */
public interface Matcher2<T> {
    boolean matches(T t);

    T next();
}
