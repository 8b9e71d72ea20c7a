/*
 * Single-method test deciding whether a given sentence string is accepted.
 */
package unnamed;

public interface StringPredicate{

    public boolean accepts(String aSentence);
}
