package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.store.StoreService;

/**
 * Registers the given products for the user as a free order (the store's order for register);
 * the callback gets the store's answer, whose data is the order id.
 */
public final class ImportFileTask extends BackgroundTask<Void, ApiResponse> {
    public final List<SeriesItem> items;

    public ImportFileTask(List<SeriesItem> items) {
        this.items = items == null ? new ArrayList<SeriesItem>() : items;
    }

    @Override
    public final ApiResponse doInBackground(Void... params) {
        return StoreService.getInstance().getPriceListByType(items);
    }
}
