/*
 * Presents several lists back to back as one read-only list. offsets holds the running end
 * position of every list but the last, and get maps a flat position to a list and a local index by
 * binary search.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.TocNode;

public final class FlatNodeList extends AbstractList {
    public final List<Integer> offsets;
    public final List<List<TocNode>> childLists;
    public final int total;

    public FlatNodeList(ArrayList<Integer> offsets, ArrayList<List<TocNode>> deepLists, int total) {
        this.offsets = offsets;
        this.childLists = deepLists;
        this.total = total;
    }

    @Override
    public final Object get(int position) {

        int minI = 0;
        int maxI = offsets.size() - 1;
        int midI = 0;

        // binary search for the sub-list that holds the position
        while (minI <= maxI) {
            midI = (minI + maxI) / 2;
            if (position < offsets.get(midI)) {
                maxI = midI - 1;
            } else {
                minI = midI + 1;
            }
        }

        // minI ends as the count of offsets not above position. Example: offsets [2, 3] and
        // position 4 give minI 2, offset 3, so element 1 of the third list is returned.
        int offset = minI > 0 ? offsets.get(minI - 1) : 0;
        return childLists.get(minI).get(position - offset);

    }

    @Override
    public final int size() {
        return total;
    }
}
