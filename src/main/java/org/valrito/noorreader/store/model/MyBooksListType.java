/*
 * Each group pairs a title string resource, read with a Context, with whether it lists
 * subscription books; only SUBSCRIBED sets that flag. Since name() is sent, renaming a constant
 * changes the request.
 */
package org.valrito.noorreader.store.model;

import android.content.Context;

import org.valrito.noorreader.R;

/**
 * The groups of the user's books; name() is sent as the "Group" value.
 */
public enum MyBooksListType {
    PURCHASED(R.string.book_is_purchased, false), SUBSCRIBED(R.string.wishlist_in_subscription, true), ALL(R.string.wishlist_all, false);

    private final int titleResId;
    private final boolean inSubscription;

    MyBooksListType(int titleResId, boolean inSubscription) {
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
