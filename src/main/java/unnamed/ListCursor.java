/*
 * A forward-only cursor over a list, with the size fixed at construction. next returns items in
 * order and then null once that recorded size is reached.
 */
package unnamed;

import java.util.ArrayList;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class ListCursor {
    public final ArrayList<? extends vm0> items;
    public final int size;

    public int position;

    public ListCursor(ArrayList<? extends vm0> items) {
        this.items = items;
        size = items.size();
    }

    public final vm0 next() {
        if (position >= 0 && position < size) {
            return items.get(position++);
        }
        return null;
    }
}
