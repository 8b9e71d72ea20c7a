package unnamed;

import android.widget.Toast;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.BasketSeriesFragment;

/**
 * After a package's books are added to the user's library: each listed series is marked as had and
 * its volumes are downloaded; a failure is shown in a toast.
 */
public final class SeriesDownloadCallback implements ResultCallback {
    public final BasketSeriesFragment fragment;
    public final List<BookSeries> items;

    public SeriesDownloadCallback(BasketSeriesFragment fragment, List<BookSeries> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onResult(Object result) {
        ApiResponse response = (ApiResponse) result;
        if (fragment.getActivity() == null) {
            return;
        }
        if (response == null || response.hasError()) {
            String message = response == null ? null : response.getErrorMessage();
            ToastHelper.getInstance().makeToast(Toast.LENGTH_SHORT, fragment.getActivity(),
                    StringChecks.isEmpty(message) ? fragment.getString(R.string.receiving_data_failed) : message).show();
            return;
        }
        for (BookSeries series : items) {
            series.markPurchased();
            series.purchase(fragment.getActivity(), false);
        }
        fragment.refreshBottomBar();
    }
}
