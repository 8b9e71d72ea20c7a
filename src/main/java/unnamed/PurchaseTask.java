package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.store.ui.PaymentActivity;

/**
 * Buys credit packages: the store prices the order and its payment page opens, as the payment
 * screen does for a package chosen there (product type 4, credit).
 */
public class PurchaseTask {

    private final Context context;
    private final List<DownloadRequest> requests;

    public PurchaseTask(Context context, List<DownloadRequest> requests) {
        this.context = context;
        this.requests = requests;
    }

    public void execute() {
        new PaymentActivity.DirectPaymentTask(context, new ArrayList<SeriesItem>(requests), 4).execute();
    }
}
