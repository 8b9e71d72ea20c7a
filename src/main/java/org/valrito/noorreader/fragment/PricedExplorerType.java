/*
 * Sorts wishlist books into groups: purchased or free books are PAID, ready to download, and the
 * rest are NOT_PAID, ready to buy. getTitle returns an empty string for NOT_LOGIN.
 */
package org.valrito.noorreader.fragment;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

import unnamed.StoreBookItem;

public enum PricedExplorerType {
    NOT_PAID,
    PAID,
    NOT_LOGIN;

    public String getTitle() {
        String title = "";
        switch (this) {
            case PAID:
                title = ReaderApp.getAppContext().getString(R.string.wishlist_ready_to_download);
                break;
            case NOT_PAID:
                title = ReaderApp.getAppContext().getString(R.string.wishlist_ready_to_buy);
                break;
        }
        return title;
    }

    public static PricedExplorerType typeOf(StoreBookItem item) {
        return (item.isPurchased() || item.getPrice() == 0) ? PAID : NOT_PAID;
    }
}
