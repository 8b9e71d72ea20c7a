package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.WishingListType;

/**
 * Pages of the user's wish list, one tab's group of it.
 */
public class WishListDataSource extends PagedLoader<BookSeries> {
    public final WishingListType type;

    public WishListDataSource(Context context, WishingListType type) {
        super(context);
        this.type = type;
    }

    @Override
    public DataSource<BookSeries> loadPage(int offset, int count) {
        return StoreService.getInstance().getWishList(type, offset, count);
    }
}
