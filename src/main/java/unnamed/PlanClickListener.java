package unnamed;

import android.view.View;

import java.util.ArrayList;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.ui.PaymentActivity;
import org.valrito.noorreader.store.ui.SubscriptionListBuyActivity;

/**
 * The buy button of a plan row (its tag is the plan): a plan with a price goes to payment as
 * product type 5; a free plan is activated at once (PurchaseResultCallback).
 */
public final class PlanClickListener implements View.OnClickListener {
    public final SubscriptionListBuyActivity.SubscriptionViewHolder holder;

    public PlanClickListener(SubscriptionListBuyActivity.SubscriptionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProductInfo product = (ProductInfo) v.getTag();
        if (product == null)
            return;
        ArrayList<SeriesItem> items = new ArrayList<>();
        items.add(new SeriesItem(product.getId()));
        if (product.getFinalPrice() > 0) {
            PaymentActivity.start(v.getContext(), items, 5, product.getTitle());
        } else {
            ImportFileTask task = new ImportFileTask(items);
            task.callback = new PurchaseResultCallback(holder, product);
            task.executeWithProgress(v.getContext(), R.string.message_sending);
        }
    }
}
