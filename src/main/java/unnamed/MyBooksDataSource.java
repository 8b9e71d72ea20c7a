package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.MyBooksListType;

/**
 * Pages of the user's books of one group (bought, by subscription, all).
 */
public class MyBooksDataSource extends PagedLoader<BookSeries> {
    public final MyBooksListType type;

    public MyBooksDataSource(Context context, MyBooksListType type) {
        super(context);
        this.type = type;
    }

    @Override
    public DataSource<BookSeries> loadPage(int offset, int count) {
        return StoreService.getInstance().getMyBooks(type, offset, count);
    }
}
