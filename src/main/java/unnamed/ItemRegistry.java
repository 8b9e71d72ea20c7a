/*
 * Holds a mutable list of file headers that starts empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ItemRegistry {
    public List<FileHeader> items = new ArrayList<FileHeader>();

    public ItemRegistry() {
        new DefaultSettings();
    }
}
