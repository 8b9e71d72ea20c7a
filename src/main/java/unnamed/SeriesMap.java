package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists of items grouped under their series id, in the order the series were first put.
 */
public final class SeriesMap<K, V> extends LinkedHashMap<K, List<V>> {
}
