/*
 * Loads store collections page by page for PagedLoader. Each loadPage asks StoreService for count
 * owners starting at offset, with the subscription flag passed along.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Pages of the store's collections (owners of series).
 */
public class CollectionAdapter extends PagedLoader<OwnerInfo> {
    /**
     * Read once in the constructor, so a later change in subscription does not affect this
     * adapter's pages.
     */
    public final boolean inSubscription;

    public CollectionAdapter(Context context) {
        super(context);
        inSubscription = StoreViewHelper.isInSubscription(context);
    }

    @Override
    public DataSource<OwnerInfo> loadPage(int offset, int count) {
        return StoreService.getInstance().getOwnerList(offset, count, inSubscription);
    }
}
