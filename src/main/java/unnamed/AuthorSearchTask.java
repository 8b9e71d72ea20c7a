/*
 * The background step asks StoreService how many store books match the filter by author. The
 * main-thread step compares that count with the fragment's library result count. When the store
 * has more and the fragment is still added with a view, it shows an indefinite snackbar and keeps
 * it in owner.snackbar. The snackbar's action opens StoreSearchActivity with the fragment's query
 * as an author search.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.valrito.noorreader.R;
import org.valrito.noorreader.search.AuthorSearchFragment;
import org.valrito.noorreader.search.SearchType;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.StoreSearchActivity;

/**
 * Counts the store's books by the searched author and, when the store has more than the library,
 * offers them in a snackbar that opens the store search.
 */
public final class AuthorSearchTask extends AsyncTask<Void, Void, Integer> {
    public final AuthorSearchFragment owner;
    public final SeriesFilter filter;

    public AuthorSearchTask(AuthorSearchFragment owner, SeriesFilter filter) {
        this.owner = owner;
        this.filter = filter;
    }

    @Override
    public final Integer doInBackground(Void... params) {
        return StoreService.getInstance().countBooks(filter, SeriesFilter.Type.AUTHOR);
    }

    @Override
    public final void onPostExecute(Integer count) {
        View view = owner.getView();
        // Equal counts show nothing: 12 in the store against 12 in the library changes nothing,
        // while 15 against 12 shows the snackbar.
        if (count > owner.resultsAdapter.getTotalCount() && view != null && owner.isAdded()) {
            owner.snackbar = Snackbar.make(view, owner.getString(R.string.value_found_from_shop, String.valueOf(count)), Snackbar.LENGTH_INDEFINITE);
            owner.snackbar.setAction(owner.getString(R.string.display), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.startActivity(new Intent(owner.getContext(), StoreSearchActivity.class)
                            .putExtra("SearchQuery", owner.query).putExtra("SearchType", SearchType.BOOK_AUTHOR));
                }
            });
            owner.snackbar.show();
        }
    }
}
