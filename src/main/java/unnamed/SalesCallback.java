/*
 * Receives the plan list for the subscription purchase screen. A failure goes to the loading view
 * with its code and message. Success shows the content, picks the header and fills the pager.
 */
package unnamed;

import android.view.View;

import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.SubscriptionBuyActivity;

/**
 * The subscription plans arrive: on success they fill the pager, else the failure is shown.
 */
public final class SalesCallback implements ResultCallback {
    public final SubscriptionBuyActivity activity;

    public SalesCallback(SubscriptionBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        DataSource dataSource = (DataSource) result;
        if (dataSource.hasError()) {
            activity.loadingMaster.showFailure(dataSource.getErrorCode(), dataSource.getErrorMessage());
            return;
        }
        activity.loadingMaster.showContent();
        // Users who never subscribed see the intro text. Any other status shows the
        // last-subscription layout instead.
        boolean never = Subscription.getInstance().status == Subscription.Status.NOT_SUBSCRIBED;
        activity.introText.setVisibility(never ? View.VISIBLE : View.GONE);
        activity.lastSubscriptionLayout.setVisibility(never ? View.GONE : View.VISIBLE);
        // A new adapter is built from the data on each call, replacing whatever the pager held.
        activity.pager.setAdapter(activity.new PlanPagerAdapter(activity, dataSource.getData()));
    }
}
