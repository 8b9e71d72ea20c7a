/*
 * Lists every k-item combination of the array by depth-first recursion. Chosen indexes only ever
 * increase, so each subset comes once and in index order.
 */
package unnamed;

import java.util.LinkedList;

/**
 * Gives the subsets of a given size of some items, each in the items' order.
 */
public final class SubsetGenerator<T> {
    public final T[] items;

    public SubsetGenerator(T[] items) {
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    public LinkedList<T>[] subsets(int k) {
        LinkedList<LinkedList<T>> out = new LinkedList<LinkedList<T>>();
        collect(0, k, new LinkedList<T>(), out);
        return out.toArray(new LinkedList[out.size()]);
    }

    private void collect(int from, int k, LinkedList<T> chosen, LinkedList<LinkedList<T>> out) {
        // With items a, b, c and k = 2, the result is [a,b], [a,c], [b,c]. k = 0 gives one empty
        // list, and a k above the array length, or a negative k, gives none.
        if (chosen.size() == k) {
            // Copied because chosen keeps changing as the recursion backtracks.
            out.add(new LinkedList<T>(chosen));
            return;
        }
        for (int i = from; i < items.length; i++) {
            chosen.add(items[i]);
            collect(i + 1, k, chosen, out);
            chosen.removeLast();
        }
    }
}
