/*
 * Each tab pairs a title string resource, read through getTitle with a Context, with whether it
 * shows subscription books; only IN_SUBSCRIPTION sets that flag. Since name() is sent as Group,
 * renaming a constant changes the request.
 */
package org.valrito.noorreader.store.model;

import android.content.Context;

import org.valrito.noorreader.R;

/**
 * The tabs of the wish list; name() is sent as the "Group" value.
 */
public enum WishingListType {
    ALL(R.string.wishlist_all, false), FOR_BUY(R.string.wishlist_for_buy, false),
    IN_SUBSCRIPTION(R.string.wishlist_in_subscription, true), READY_TO_DOWNLOAD(R.string.wishlist_ready_to_download, false);

    private final int titleResId;
    private final boolean inSubscription;

    WishingListType(int titleResId, boolean inSubscription) {
        this.titleResId = titleResId;
        this.inSubscription = inSubscription;
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    public boolean isInSubscription() {
        return inSubscription;
    }
}
