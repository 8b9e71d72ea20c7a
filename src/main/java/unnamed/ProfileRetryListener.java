/*
 * Handles a retry on the profile screen by showing the loading state again and starting four
 * refreshes at once: the activity's user info, the account's user info, the credit and the
 * subscription.
 */
package unnamed;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.ProfileActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.view.LoadingMaster;

/**
 * Retry on the profile screen: the user data, credit and subscription are fetched again.
 */
public final class ProfileRetryListener implements LoadingMaster.RetryListener {
    public final ProfileActivity activity;

    public ProfileRetryListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.loadingMaster.showLoading(false);
        activity.refreshUserInfo();
        INoorAccount.getInstance().refreshUserInfo();
        new CreditLoadTask().execute();
        // Only the subscription refresh reports back here, through RefreshCallback, which redraws
        // the subscription details.
        Subscription.getInstance().refresh(new RefreshCallback(activity));
    }
}
