package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.search.BookTitleSearchFragment;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;

/**
 * Counts the matching books in the shop and, when there are more than the local results,
 * offers them in a snackbar.
 */
public final class ShopCountTask extends AsyncTask<Void, Void, Integer> {
    public final SeriesFilter filter;
    public final BookTitleSearchFragment owner;

    public ShopCountTask(BookTitleSearchFragment bookTitleSearchFragment, SeriesFilter seriesFilter) {
        this.owner = bookTitleSearchFragment;
        this.filter = seriesFilter;
    }

    @Override
    public final Integer doInBackground(Void[] voidArr) {
        // Runs off the main thread, and only the count is returned.
        return Integer.valueOf(StoreService.getInstance().countBooks(this.filter, SeriesFilter.Type.BOOK));
    }

    @Override
    public final void onPostExecute(Integer num) {
        Integer num2 = num;
        super.onPostExecute(num2);
        // Nothing is shown unless the shop has more matches than the library search found.
        if (num2.intValue() > this.owner.resultsAdapter.getTotalCount()) {
            androidx.fragment.app.Fragment lVar = this.owner;
            View view = lVar.getView();
            // The count may arrive late. With a null view or a fragment no longer added, nothing is shown.
            if (view != null && lVar.isAdded()) {
                BookTitleSearchFragment bookTitleSearchFragment = this.owner;
                bookTitleSearchFragment.snackbar = Snackbar.make(view, bookTitleSearchFragment.getResources().getString(R.string.value_found_from_shop, String.valueOf(num2)), Snackbar.LENGTH_INDEFINITE);
                // The action text takes the primary color.
                int b = ContextCompat.getColor(this.owner.getContext(), R.color.primary_color);
                ((SnackbarContentLayout) ((ViewGroup) this.owner.snackbar.getView()).getChildAt(0)).getActionView().setTextColor(b);
                this.owner.snackbar.setAction(this.owner.getString(R.string.display), new ShopResultsClickListener(this));
                FontApplier.applyTypeface(this.owner.snackbar.getView(), Font.REGULAR.getTypeface());
                this.owner.snackbar.show();
            }
        }
    }
}
