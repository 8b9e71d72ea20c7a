package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;

/**
 * Pages of the store's book packages.
 */
public class PackageAdapter extends PagedLoader<BookProduct> {
    public PackageAdapter(Context context) {
        super(context);
    }

    @Override
    public DataSource<BookProduct> loadPage(int offset, int count) {
        return StoreService.getInstance().getPackageList(offset, count);
    }
}
