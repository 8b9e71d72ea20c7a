/*
 * Empty generic interface with two type parameters and no members.
 */
package unnamed;

public interface TypedPair<T1, T2> {

}
