/*
 * Holds entries in a map that iterates in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class OrderedEntryStore extends BaseStore {
    public final LinkedHashMap entries = new LinkedHashMap();
}
