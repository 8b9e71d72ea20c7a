/*
 * Serves a package's books as pages by fetching the package from the store service and slicing its
 * book list, and stores the package in packageInfo on each success.
 */
package unnamed;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.valrito.noorreader.store.StoreService;

/**
 * The series of one book package, in pages; the package itself is kept in packageInfo once loaded.
 */
public class BasketDetailsSeriesSource extends PagedLoader<BookSeries> {
    public final String packageId;
    public BookPackage packageInfo;

    public BasketDetailsSeriesSource(Context context, String packageId) {
        super(context);
        this.packageId = packageId;
    }

    @Override
    public DataSource<BookSeries> loadPage(int offset, int count) {
        // Each page fetches the whole package; offset and count only pick the slice.
        ApiResult result = StoreService.getInstance().getPackage(packageId);
        if (result.hasError() || result.getData() == null) {
            return ApiListResult.ofError(result.getErrorCode(), 0, result.getErrorMessage());
        }
        packageInfo = (BookPackage) result.getData();
        List<BookSeries> books = Arrays.asList(packageInfo.getBooks());
        ApiListResult<BookSeries> page = new ApiListResult<>();
        page.status = 1;
        page.count = books.size();
        // Clamped to the list: with 12 books, offset 10 and count 5 give books 10 and 11, and
        // offset 20 gives an empty page. count holds the total, not the page size.
        page.data = books.subList(Math.min(offset, books.size()), Math.min(offset + count, books.size()));
        return page;
    }
}
