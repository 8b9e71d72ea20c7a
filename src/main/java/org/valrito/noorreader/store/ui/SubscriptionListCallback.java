/*
 * Applies a subscription list result to SubscriptionListBuyActivity. An error shows the failure
 * state. Otherwise it shows the content, picks the intro text or the last-subscription panel from
 * the current subscription status, and sets a new adapter over the returned data on the recycler.
 */
package org.valrito.noorreader.store.ui;

import android.view.View;

import org.valrito.noorreader.store.Subscription;

import unnamed.DataSource;
import unnamed.ResultCallback;

public final class SubscriptionListCallback implements ResultCallback {

    public SubscriptionListCallback(SubscriptionListBuyActivity buyActivity) {
        this.activity = buyActivity;
    }

    @Override
    public final void onResult(Object subscription) {
        final DataSource dataSource = (DataSource) subscription;
        if (dataSource.hasError()) {
            activity.loadingMaster.showFailure(dataSource.getErrorCode(), dataSource.getErrorMessage());
        } else {
            activity.loadingMaster.showContent();
            // Only NOT_SUBSCRIBED shows the intro and hides the last-subscription panel; every
            // other status does the reverse.
            if (Subscription.getInstance().status == Subscription.Status.NOT_SUBSCRIBED) {
                activity.introText.setVisibility(View.VISIBLE);
                activity.lastSubscriptionLayout.setVisibility(View.GONE);
            } else {
                activity.introText.setVisibility(View.GONE);
                activity.lastSubscriptionLayout.setVisibility(View.VISIBLE);
            }
            // A new adapter over this result's data is created on each result and replaces the
            // recycler's previous adapter.
            final SubscriptionListBuyActivity.SubscriptionAdapter subscriptionAdapter = activity.new SubscriptionAdapter(activity, dataSource.getData());
            activity.subscriptionRecycler.setAdapter(subscriptionAdapter);
        }
    }

    public final SubscriptionListBuyActivity activity;
}
