/*
 * Fetches one series' book detail from the StoreService singleton on a background thread, using
 * the series id and subscription flag fixed at construction.
 */
package unnamed;

import org.valrito.noorreader.store.StoreService;

public final class StoreTask extends BackgroundTask {

    public String seriesId;
    public boolean inSubscription;

    public StoreTask(String seriesId, boolean inSubscription) {
        this.seriesId = seriesId;
        this.inSubscription = inSubscription;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return StoreService.getInstance().getBookDetail(seriesId, inSubscription);
    }

}
