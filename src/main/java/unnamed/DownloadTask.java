package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.store.ui.PaymentActivity;

/**
 * Buys store books: the payment screen opens for them as for a book bought in the store; its
 * outcome comes back as a SalesResult.
 */
public class DownloadTask {

    private final Context context;
    private final List<DownloadRequest> requests;

    public DownloadTask(Context context, List<DownloadRequest> requests) {
        this.context = context;
        this.requests = requests;
    }

    public void execute() {
        PaymentActivity.start(context, new ArrayList<SeriesItem>(requests), 0, null);
    }
}
