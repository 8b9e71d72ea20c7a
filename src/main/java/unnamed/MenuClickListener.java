/*
 * Handles a choice from a library card's menu by adding the card's series to the favourite shelf
 * or removing it, through the ShelfSeries link table, then posting a ShelfSeriesChangeEvent on the
 * EventBus so other views can refresh. Nothing happens when there is no favourite shelf or the
 * card holds no series.
 */
package unnamed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.R;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.library.LibraryDataProvider;

/** A library card's menu: puts the card's series on the favourite shelf or takes it off. */
public final class MenuClickListener implements ActionSelectListener {
    public final BookCardHolder holder;
    public final String logTag;
    public final Context context;

    public MenuClickListener(BookCardHolder holder, String logTag, Context context) {
        this.holder = holder;
        this.logTag = logTag;
        this.context = context;
    }

    @Override
    public void onActionSelected(int itemId) {
        LibraryDataProvider provider = LibraryDataProvider.getInstance();
        Shelf shelf = provider.getFavoriteShelf();
        Series series = holder.book;
        if (shelf == null || series == null)
            return;
        try {
            Dao<ShelfSeries, String> dao = provider.databaseHelper.getDao(ShelfSeries.class);
            // Adding is skipped when the series is already on the shelf, so no duplicate link row
            // is made and no ADD event is posted; an item id other than the two menu ids does
            // nothing.
            if (itemId == R.id.add_to_favorite && !provider.isSeriesOnShelf(shelf, series)) {
                dao.create(new ShelfSeries(shelf, series));
                EventBus.getDefault().post(new LibraryDataProvider.ShelfSeriesChangeEvent(shelf, series, EventChange.ADD));
            } else if (itemId == R.id.remove_from_favorite) {
                DeleteBuilder<ShelfSeries, String> delete = dao.deleteBuilder();
                // Only the row pairing this shelf with this series is deleted; the REMOVE event is
                // posted whatever number of rows the delete matched.
                delete.where().eq("ShelfId", shelf).and().eq("SeriesId", series);
                delete.delete();
                EventBus.getDefault().post(new LibraryDataProvider.ShelfSeriesChangeEvent(shelf, series, EventChange.REMOVE));
            }
        } catch (Exception e) {
            // A database failure is only printed; since each event is posted after its write, a
            // failed write posts no event.
            e.printStackTrace();
        }
    }
}
