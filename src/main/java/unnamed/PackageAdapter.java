/*
 * Loads the store's book packages page by page through StoreService, passing a subscription flag
 * that is read once when the loader is built.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Pages of the store's book packages.
 */
public class PackageAdapter extends PagedLoader<BookProduct> {
    public final boolean inSubscription;

    public PackageAdapter(Context context) {
        super(context);
        // The flag is set once here, so later pages from this loader still use this value even if
        // the subscription state changes.
        inSubscription = StoreViewHelper.isInSubscription(context);
    }

    @Override
    public DataSource<BookProduct> loadPage(int offset, int count) {
        return StoreService.getInstance().getPackageList(offset, count, inSubscription);
    }
}
