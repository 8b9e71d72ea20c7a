/*
 * Takes a float fraction with start and end numbers and returns an untyped Object result.
 */
package unnamed;

public interface TriFunction<T> {
    Object apply(float percentIn, Number startValue, Number endValue);
}
