/*
 * Resumes reading a series. After the login check passes, it queries the library database for the
 * series' document with the latest LastReadDate, puts that document's id, title and stored section
 * and page into the held intent, and starts the matching reader. Section and page extras already
 * on the intent are kept, not replaced, so a caller can preset them before calling resumeReading.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

public final class ContinueReadingHelper
{
    /**
     * Reused across calls, so extras set by earlier calls stay on it.
     */
    public Intent intent;
    public String seriesKey;

    public ContinueReadingHelper(String seriesKey) {
        this.intent = new Intent();
        this.seriesKey = seriesKey;
    }

    /**
     * Opens the most recently read document of the series in the matching reader.
     */
    public final void resumeReading(Context context) {
        LibraryDocument lastDocReadInSeries;
        // When the login check fails, nothing is queried or started.
        if (!LoginChecker.canOpenBook(context, this.seriesKey, true)) {
            return;
        }
        Series series = LibraryDataProvider.getInstance().getSeries(this.seriesKey);
        LibraryDataProvider instance = LibraryDataProvider.getInstance();
        try {
            // Sorts the series' documents by LastReadDate in descending order and takes the first;
            // a query error or a series with no documents leaves null and starts nothing.
            QueryBuilder<LibraryDocument, ?> queryBuilder = instance.databaseHelper.getDao(LibraryDocument.class).queryBuilder();
            queryBuilder.where().eq("SeriesId", series);
            queryBuilder.orderBy("LastReadDate", false);
            lastDocReadInSeries = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            lastDocReadInSeries = null;
        }
        if (lastDocReadInSeries == null) {
            return;
        }
        this.intent.putExtra("doc_id", lastDocReadInSeries.getId()).putExtra("doc_title", lastDocReadInSeries.getTitle());
        Pair<String, String> lastReadPosition = lastDocReadInSeries.getLastReadPosition();
        if (!StringChecks.isEmpty(lastReadPosition.first) && !this.intent.hasExtra("section_title")) {
            this.intent.putExtra("section_title", lastReadPosition.first);
        }
        if (!StringChecks.isEmpty(lastReadPosition.second) && !this.intent.hasExtra("page_no")) {
            this.intent.putExtra("page_no", lastReadPosition.second);
        }
        // A document with a PBK file opens in the PDF reader; any other uses the scrolling or the
        // paged reader, depending on the configured page view type.
        Class<?> cls = StoreViewHelper.hasPbkFile(lastDocReadInSeries.getId()) ? MuPDFActivity.class : Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class;
        // CLEAR_TOP makes an already running reader of this class come forward and closes the
        // activities above it in the task.
        this.intent.setClass(context, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(this.intent);
    }
}
