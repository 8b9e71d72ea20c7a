package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Pages of the store's authors, those whose name holds query when it is set; the context's theme
 * tells whether only subscription books count.
 */
public class AuthorDataSource extends PagedLoader<OwnerInfo> {
    public String query;
    public final boolean inSubscription;

    public AuthorDataSource(Context context) {
        super(context);
        inSubscription = StoreViewHelper.isInSubscription(context);
    }

    @Override
    public DataSource<OwnerInfo> loadPage(int offset, int count) {
        return StoreService.getInstance().getCreatorList(query, offset, count, inSubscription);
    }
}
