/*
 * Loads pages of the series that others downloaded along with one series, from
 * StoreService.getBookVolumes.
 */
package unnamed;

import android.content.Context;

import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.ui.StoreViewHelper;

/**
 * Pages of the series others downloaded along with one series.
 */
public class OthersDownloadSeriesSource extends PagedLoader<BookSeries> {
    public final String seriesId;
    public final boolean inSubscription;

    public OthersDownloadSeriesSource(Context context, String seriesId) {
        super(context);
        this.seriesId = seriesId;
        // The subscription flag is read once here, so every page this source loads uses that same
        // value.
        inSubscription = StoreViewHelper.isInSubscription(context);
    }

    @Override
    public DataSource<BookSeries> loadPage(int offset, int count) {
        return StoreService.getInstance().getBookVolumes(seriesId, offset, count, inSubscription);
    }
}
