package unnamed;

import android.os.AsyncTask;
import android.view.View;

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
        // Nothing is shown unless the shop has more matches than the value from resultAdapter.a().
        if (num2.intValue() > this.owner.resultAdapter.a()) {
            androidx.fragment.app.l lVar = this.owner;
            View view = lVar.I;
            // The count may arrive late. With a null view or a failed u() check, nothing is shown.
            if (view != null && lVar.u()) {
                BookTitleSearchFragment bookTitleSearchFragment = this.owner;
                bookTitleSearchFragment.snackbar = Snackbar.i(view, bookTitleSearchFragment.p().getString(R.string.value_found_from_shop, String.valueOf(num2)), -2);
                // The action text takes the primary color.
                int b = ContextColors.getColor(this.owner.l(), R.color.primary_color);
                ((SnackbarContentLayout) this.owner.snackbar.i.getChildAt(0)).getActionView().setTextColor(b);
                this.owner.snackbar.j(this.owner.s(R.string.display), new ShopResultsClickListener(this));
                FontApplier.applyTypeface(this.owner.snackbar.i, Font.REGULAR.getTypeface());
                this.owner.snackbar.l();
            }
        }
    }
}
