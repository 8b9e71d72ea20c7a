/*
 * Fixes KeyValueCache's type arguments to map-entry keys and Object values.
 */
package unnamed;

import java.util.Map;

public final class EntryStore extends KeyValueCache<Map.Entry<Object, Object>, Object> {}
