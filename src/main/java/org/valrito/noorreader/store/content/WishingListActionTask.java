/*
 * Adds a store book to the wish list or removes it, through StoreService and off the main thread.
 * If the service reports an error, a connection-failure message is shown afterwards. The
 * constructor fixes the book and the action, and the action picks which service call runs.
 */
package org.valrito.noorreader.store.content;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;

import unnamed.BaseAsyncTask;
import unnamed.StoreBookItem;
import unnamed.DialogFactory;

public class WishingListActionTask extends BaseAsyncTask<Void, Void, Boolean> {

    StoreBookItem request;
    WishingListAction action;


    public enum WishingListAction {
        ADD_TO_WISING_LIST,
        REMOVE_FROM_WISHING_LIST,

    }

    public WishingListActionTask(StoreBookItem request, WishingListAction action) {

        this.request = request;
        this.action = action;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Any action other than ADD_TO_WISING_LIST removes the book. The result is true only when
        // the chosen call's response has no error.
        return !(action == WishingListAction.ADD_TO_WISING_LIST
                ? StoreService.getInstance().addToWishList(request)
                : StoreService.getInstance().removeFromWishList(request)).hasError();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The message is built on the application context rather than an activity.
        if (!result)
            DialogFactory.getInstance().createMessage(ReaderApp.getContext(), R.string.connection_fail).show();
    }

}
