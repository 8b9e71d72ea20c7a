/*
 * Handles a purchase result for a subscription list row: on success it closes the row's activity
 * and refreshes the subscription state, and on failure it shows the error message as a toast.
 */
package unnamed;

import java.io.Serializable;

import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.SubscriptionListBuyActivity;

public final class PurchaseResultCallback implements ResultCallback {

    public final Object listener;

    public final Serializable purchase;

    public PurchaseResultCallback(final SubscriptionListBuyActivity.SubscriptionViewHolder listener,
                                  final ProductInfo purchase) {
        // The fields are declared as Object and Serializable, but the constructor accepts only
        // these two types, so the casts in onResult hold for any instance built here.
        this.listener = listener;
        this.purchase = purchase;
    }

    @Override
    public final void onResult(final Object response) {

        final SubscriptionListBuyActivity.SubscriptionViewHolder subscriptionViewHolder =
                (SubscriptionListBuyActivity.SubscriptionViewHolder) this.listener;

        final ProductInfo purchase = (ProductInfo) this.purchase;

        final ApiResponse purchaseResponse = (ApiResponse) response;

        final int purchaseResultKey = ((SubscriptionListBuyActivity.SubscriptionViewHolder) null).DEFAULT_VIEW_TYPE;

        subscriptionViewHolder.getClass();

        if (!purchaseResponse.hasError()) {
            subscriptionViewHolder.activity.finish();

            purchase.getClass();
            Subscription.getInstance().refresh(null);
        } else if (StringChecks.isNotEmpty(purchaseResponse.getErrorMessage())) {

            // Only reached with a non-empty message, so a failure without one shows nothing.
            ToastHelper.getInstance().makeToast(
                    1,
                    subscriptionViewHolder.activity,
                    purchaseResponse.getErrorMessage()).show();
        }

    }
}
