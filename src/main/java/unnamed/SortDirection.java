/*
 * Holds a sign value, -1 for DESCENDING or 1 for ASCENDING, with weight fixed at 2.
 */
package unnamed;

public final class SortDirection {
    public int value;

    public int weight;

    public static final SortDirection DESCENDING = new SortDirection(-1);

    public static final SortDirection ASCENDING = new SortDirection(1);


    public SortDirection(int value) {
        this.value = value;
        this.weight = 2;
    }
}
