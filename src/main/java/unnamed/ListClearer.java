package unnamed;

import java.util.List;

/**
 * obj must be a List. Clearing keeps the same instance so the pool can reuse it. An unmodifiable
 * list throws.
 */
public final class ListClearer implements PoolFactory.ItemResetter {
    @Override
    public final void reset(Object obj) {
        ((List) obj).clear();
    }
}
