/*
 * Adds a book to the user's wishing list, or removes it, off the main thread through StoreService,
 * depending on the chosen action. A long connection-failure toast is shown when the call fails.
 */
package org.valrito.noorreader.store.loader;

import android.widget.Toast;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.StoreService;

import unnamed.ApiResponse;
import unnamed.BackgroundTask;
import unnamed.BookSeries;
import unnamed.ToastHelper;

final public class WishingListActionTask extends BackgroundTask<Void, Boolean> {

    public WishingListActionTask(BookSeries book, Action action) {
        this.book = book;
        this.action = action;
    }

    public enum Action {
        ADD_TO_WISING_LIST,
        REMOVE_FROM_WISHING_LIST
    }

    public BookSeries book;
    public Action     action;

    @Override
    public final Boolean doInBackground(Void... params) {
        // Success means only that the response has no error; the returned flag is not inspected.
        ApiResponse<Boolean> result = (action == Action.ADD_TO_WISING_LIST)
                ? StoreService.getInstance().addToWishlist(book)
                : StoreService.getInstance().removeFromWishlist(book);
        return !result.hasError();

    }

    @Override
    public final void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        // Failure is reported through the application context, so the toast does not depend on any
        // open screen.
        if (!success)
            ToastHelper.getInstance().makeToastFromResource(R.string.connection_fail, Toast.LENGTH_LONG,
                                                            ReaderApp.appContext
                                                           ).show();
    }
}
