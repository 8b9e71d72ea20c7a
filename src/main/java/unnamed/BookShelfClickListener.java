/*
 * Handles a tap on a volume card of a store shelf by checking the volume's state in a fixed order.
 * A volume in the database opens the reader, and a running download is cancelled. Any other volume
 * goes to the series' purchase through the shelf's book source. When the series is not
 * downloadable and the shelf is not in a subscription, the shelf first records the series and
 * volume in bookInfo and subscribes to the EventBus, so it can react to the purchase result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.bookserivce.BookContext;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.store.ui.view.BookShelfView;

/**
 * A volume card on the shelf: a volume in the library opens in the reader, a downloading one is
 * stopped, any other is downloaded or bought; after a purchase the shelf downloads it (onEvent).
 */
public final class BookShelfClickListener implements View.OnClickListener {
    public final BookShelfView shelf;
    public final BookContext bookContext;
    public final BookSeries.BookVolume volume;

    public BookShelfClickListener(BookShelfView shelf, BookContext bookContext, BookSeries.BookVolume volume) {
        this.shelf = shelf;
        this.bookContext = bookContext;
        this.volume = volume;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The database check comes first, so a volume that is both stored and flagged as
        // downloading opens rather than being cancelled.
        if (bookContext.existsInDb()) {
            // The reader follows the page-view setting: CONTINUOUS picks ScrollViewActivity,
            // anything else PageViewActivity. doc_id carries the volume's book id.
            context.startActivity(new Intent(context, Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                    ? ScrollViewActivity.class : PageViewActivity.class).putExtra("doc_id", volume.getBookId()));
        } else if (bookContext.isDownloading()) {
            bookContext.state.cancel();
        } else if (shelf.bookSource != null) {
            BookSeries series = shelf.bookSource.getVolumeSeries(volume.getBookId());
            if (!series.isDownloadable() && !shelf.inSubscription) {
                shelf.bookInfo = new BookSeries.ViewTag(series.getId(), volume.getBookId());
                // EventBus rejects a second registration of the same subscriber, so repeated taps
                // register the shelf only once.
                if (!EventBus.getDefault().isRegistered(shelf)) {
                    EventBus.getDefault().register(shelf);
                }
            }
            // Reached for every volume with a book source, downloadable or not; the shelf's
            // subscription flag is passed through.
            series.purchase((Activity) context, shelf.inSubscription);
        }
    }
}
