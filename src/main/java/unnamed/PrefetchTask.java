package unnamed;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;

/**
 * Counts the store's books in the background and keeps the count ("TotalCount") for the store
 * search hint.
 */
public final class PrefetchTask implements Runnable {
    @Override
    public void run() {
        int count = StoreService.getInstance().countBooks(null, SeriesFilter.Type.BOOK);
        if (count > 0) {
            Configuration.getInstance().preferences.edit().putInt("TotalCount", count).apply();
        }
    }
}
