package unnamed;

import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.library.ItemUpdateTask;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.LibraryFilter;
import org.valrito.noorreader.store.StoreService;

/**
 * Brings the ownership of library series in line with the store.
 */
public final class ConfigMigrator {

    /**
     * In the background, asks the store about the series whose ownership is the given one (every
     * series when null) and stores the ownership it answers.
     */
    public static void applyOwnership(final Ownership current) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LibraryDataProvider provider = LibraryDataProvider.getInstance();
                ArrayList<String> seriesIds = new ArrayList<>();
                for (Series series : provider.getSeries((LibraryFilter) null)) {
                    if (current == null || series.getOwnership() == current) {
                        seriesIds.add(series.getSeriesId());
                    }
                }
                if (seriesIds.isEmpty()) return;
                try {
                    ApiListResult result = StoreService.getInstance().fetchSalesInfos(seriesIds);
                    if (result != null && !result.hasError() && result.data != null) {
                        TransactionManager.callInTransaction(provider.databaseHelper.getConnectionSource(),
                                new ItemUpdateTask(provider, (List<BookSalesInfo>) result.data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
