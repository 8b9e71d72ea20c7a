/*
 * Maps an integer index to a value of type R.
 */
package unnamed;

public interface IndexMapper<R> {
    R apply(int index);
}
