/*
 * Builds a key=value string for a map entry by casting it to MapMakerInternalMap.a0 and printing
 * its fields a and b.
 */
package unnamed;

import com.google.common.collect.MapMakerInternalMap;

import java.util.Map;

/**
 * @param <K>
 * @param <V>
 */
public abstract class AbstractMapEntry<K, V> implements Map.Entry<K, V> {

    @Override
    public final String toString() {
        /* string_key + '=' + string_value */

        final MapMakerInternalMap.a0 mapEntry = (MapMakerInternalMap.a0) this;

        final String key = String.valueOf((Object) mapEntry.a);
        final String value = String.valueOf((Object) mapEntry.b);

        // Capacity is exact: key ab and value 7 give 2 + 1 + 1 = 4 chars.
        return (new StringBuilder(key.length() + 1 + value.length()))
                .append(key).append('=').append(value).toString();
    }

}
