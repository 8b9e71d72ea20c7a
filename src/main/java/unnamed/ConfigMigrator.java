package unnamed;

import android.os.Bundle;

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
                refresh(current);
            }
        }).start();
    }

    /** A sync's part: every series' ownership from the store; false when the store gives no answer. */
    public static boolean sync(Bundle extras) {
        return refresh(null);
    }

    private static boolean refresh(Ownership current) {
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        ArrayList<String> seriesIds = new ArrayList<>();
        for (Series series : provider.getSeries((LibraryFilter) null)) {
            if (current == null || series.getOwnership() == current) {
                seriesIds.add(series.getSeriesId());
            }
        }
        if (seriesIds.isEmpty()) return true;
        try {
            ApiListResult result = StoreService.getInstance().fetchSalesInfos(seriesIds);
            if (result != null && !result.hasError() && result.data != null) {
                TransactionManager.callInTransaction(provider.databaseHelper.getConnectionSource(),
                        new ItemUpdateTask(provider, (List<BookSalesInfo>) result.data));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
