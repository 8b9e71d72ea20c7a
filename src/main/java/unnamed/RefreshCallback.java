package unnamed;

import org.valrito.noorreader.app.ProfileActivity;

/**
 * Redraws the profile's subscription details once the subscription is fetched.
 */
public final class RefreshCallback implements ResultCallback {
    public final ProfileActivity activity;

    public RefreshCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        activity.updateSubscriptionInfo();
    }
}
