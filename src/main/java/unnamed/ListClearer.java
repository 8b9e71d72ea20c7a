/*
 * Pool resetter that empties a recycled List, so each list handed out again starts with no
 * elements.
 */
package unnamed;

import java.util.List;
import com.bumptech.glide.util.pool.FactoryPools;

public final class ListClearer implements FactoryPools.Resetter {
    @Override
    public final void reset(Object obj) {
        ((List) obj).clear();
    }
}
