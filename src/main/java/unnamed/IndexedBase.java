/*
 * Model base: lastIndex starts at -1, and collectNames adds no names.
 */
package unnamed;

import java.util.HashSet;

public abstract class IndexedBase extends BaseModel {
    public int lastIndex = -1;

    @Override
    public final void collectNames(HashSet<String> set) {}
}
