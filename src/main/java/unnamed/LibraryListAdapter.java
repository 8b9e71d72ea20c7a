package unnamed;

import android.content.Context;

import java.util.List;

import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;

/** Loads the library's series that pass filter, a page at a time. */
public class LibraryListAdapter extends PagedLoader<Series> {
    public LibraryFilter filter = new LibraryFilter();
    /** How many series passed the filter at the last load. */
    public volatile int total;

    public LibraryListAdapter(Context context) {
        super(context);
    }

    public LibraryFilter getFilter() {
        return filter;
    }

    /** The number of series found by the last search (the search fragments read it). */
    public int getTotalCount() {
        return total;
    }

    @Override
    public DataSource<Series> loadPage(int offset, int count) {
        List<Series> all = LibraryDataProvider.getInstance().getSeries(filter);
        total = all.size();
        ApiListResult<Series> page = new ApiListResult<>();
        page.status = 1;
        page.count = total;
        page.data = all.subList(Math.min(offset, total), Math.min(offset + count, total));
        return page;
    }
}
