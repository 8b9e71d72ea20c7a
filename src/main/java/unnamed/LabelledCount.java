/*
 * Mutable label and count pair; the fields start as null and 0.
 */
package unnamed;

public final class LabelledCount {

    public String label;

    public int count;

}
