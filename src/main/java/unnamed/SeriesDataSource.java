package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Pages of store series matching filter (search text, category, order, author ...); the context's
 * theme tells whether only subscription books are listed.
 */
public class SeriesDataSource extends PagedLoader<BookSeries> {
    public final SeriesFilter filter = new SeriesFilter();
    public final boolean inSubscription;

    public SeriesDataSource(Context context) {
        super(context);
        inSubscription = StoreViewHelper.isInSubscription(context);
    }

    @Override
    public DataSource<BookSeries> loadPage(int offset, int count) {
        return StoreService.getInstance().searchFilteredBooks(offset, count, filter, inSubscription);
    }
}
