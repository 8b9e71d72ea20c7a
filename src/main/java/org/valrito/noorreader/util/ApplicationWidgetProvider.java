/*
 * Fills a home-screen widget with the covers of the most recently read library documents, as many
 * as fit in a grid of at most 5 rows by 10 columns. requestWidgetUpdate broadcasts an update for
 * every widget of this provider, which reaches onUpdate; onUpdate and onAppWidgetOptionsChanged
 * store the context in a field and then call buildRemoteViews per widget. buildRemoteViews derives
 * the grid size from the widget's size options, queries the documents, and for each cover sets its
 * image and a click intent that reopens the document at its last read position. The id helpers map
 * grid slots to layout view ids by name.
 */
package org.valrito.noorreader.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.sql.SQLException;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;

import unnamed.LibraryDocument;
import unnamed.StringBuilderFactory;
import unnamed.StringChecks;
import unnamed.Strings;

public class ApplicationWidgetProvider extends AppWidgetProvider {

    private static final int COVER_WIDGET_X_MARGIN = 3;
    private static final int WIDGET_X_PADDING = 4;
    private static final int COVER_WIDGET_Y_MARGIN = 10;
    private static final int WIDGET_Y_PADDING = 4;
    private static final int MAX_COLUMN = 10;
    private static final int MAX_ROW = 5;
    /**
     * Set by the two callbacks before buildRemoteViews runs; buildRemoteViews and both id helpers
     * read it.
     */
    public Context context;


    /**
     * Collects the ids of every placed widget of this provider and broadcasts
     * ACTION_APPWIDGET_UPDATE with them to this provider, so onUpdate rebuilds each one.
     */
    public static void requestWidgetUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), ApplicationWidgetProvider.class));
        Intent updateIntent = new Intent(context.getApplicationContext(), ApplicationWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(updateIntent);
    }

    public final RemoteViews buildRemoteViews(Bundle widgetOptions) {
        context.getResources().getDimensionPixelSize(R.dimen.widget_width);
        context.getResources().getDimensionPixelSize(R.dimen.widget_height);
        int orientation = context.getResources().getConfiguration().orientation;
        int width;
        int height;
        // The size options are in dp and are scaled to pixels by density; portrait uses the
        // minimum width and maximum height, landscape the maximum width and minimum height.
        if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            width = (int)(widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * context.getResources().getDisplayMetrics().density);
            height = (int)(widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);
        } else {
            width = (int)(widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
            height = (int)(widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) * context.getResources().getDisplayMetrics().density);
        }

        float itemHeight = (context.getResources().getDimensionPixelSize(R.dimen.book_grid_cover_image_height) + 3 * context.getResources().getDisplayMetrics().density + COVER_WIDGET_Y_MARGIN * context.getResources().getDisplayMetrics().density);
        // Rows are how many item heights (cover plus 3 dp plus the 10 dp margin) fit in the height
        // plus 4 dp of padding, clamped to 1..5; at density 2 with a 200 px cover, itemHeight is
        // 200 + 6 + 20 = 226, and a 500 px height gives (500 + 8) / 226 = 2 rows.
        int rowCount = (int)((double)(height + WIDGET_Y_PADDING * context.getResources().getDisplayMetrics().density) / (double)itemHeight);
        if (rowCount > MAX_ROW)
            rowCount = MAX_ROW;
        else if (rowCount == 0)
            rowCount = 1;

        float itemWidth = (context.getResources().getDimensionPixelSize(R.dimen.widget_cover_width) + COVER_WIDGET_X_MARGIN * context.getResources().getDisplayMetrics().density);
        // Columns are how many cover widths plus 3 dp fit in the width minus 4 dp, clamped to
        // 1..10; at density 2 with a 100 px cover, itemWidth is 106, and a 700 px width gives (700
        // - 8) / 106 = 6 columns.
        int colCount = (int)((double)(width - WIDGET_X_PADDING * context.getResources().getDisplayMetrics().density) / (double)itemWidth);
        if (colCount > MAX_COLUMN)
            colCount = MAX_COLUMN;
        else if (colCount == 0)
            colCount = 1;

        LibraryDataProvider libraryDataProvider = LibraryDataProvider.getInstance();
        List<LibraryDocument> documents;
        // Most recently read documents first, as many as the widget can show
        try {
            QueryBuilder builder = libraryDataProvider.databaseHelper.getDao(LibraryDocument.class).queryBuilder();
            // The limit is rows times columns, so at most 50 documents are read; a query error is
            // printed and treated like no documents, which hides every row.
            builder.orderBy("LastReadDate", false).limit((long) (rowCount * colCount));
            documents = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            documents = null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        if (documents != null && documents.size() > 0) {
            int docIndex = 0;
            // Every row and column slot of the layout is visited: slots past colCount or past the
            // last document are hidden, and a row whose first slot has nothing to show is hidden
            // whole. Documents fill left to right, then top to bottom.
            for (int row = 0; row < MAX_ROW; row++) {
                views.setViewVisibility(getRowViewId(row), View.VISIBLE);
                for (int col = 0; col < MAX_COLUMN; col++)
                    if (col >= colCount || docIndex >= documents.size()) {
                        if (col == 0) {
                            views.setViewVisibility(getRowViewId(row), View.GONE);
                            break;
                        } else {
                            views.setViewVisibility(getCoverViewId(row, col), View.GONE);
                        }
                    } else {
                        LibraryDocument document = documents.get(docIndex++);
                        // A null entry still uses up its index, and its slot keeps the layout's
                        // default state.
                        if (document == null)
                            continue;
                        String docId = document.getId();
                        Intent intent = new Intent();
                        // The document is fetched again through getDocument to read its title and
                        // last position; if that returns null the cover gets no click intent.
                        LibraryDocument openedDocument = LibraryDataProvider.getInstance().getDocument(docId);
                        if (openedDocument != null) {
                            intent = new Intent();
                            intent.putExtra("doc_id", docId).putExtra("doc_title", openedDocument.getTitle());
                            // Section title and page number from the last read position are added
                            // only when non-empty.
                            Pair position = openedDocument.getLastReadPosition();
                            if (!StringChecks.isEmpty((CharSequence) position.first) && !intent.hasExtra("section_title"))
                                intent.putExtra("section_title", (String) position.first);
                            if (!StringChecks.isEmpty((CharSequence) position.second) && !intent.hasExtra("page_no"))
                                intent.putExtra("page_no", (String) position.second);
                            // Documents with a pbk file open in MuPDFActivity; others open in
                            // ScrollViewActivity when the continuous page view is configured,
                            // otherwise in PageViewActivity. CLEAR_TOP closes activities above an
                            // existing instance of that reader.
                            intent.setClass(context, StoreViewHelper.hasPbkFile(docId) ? MuPDFActivity.class
                                    : Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                                    ? ScrollViewActivity.class : PageViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            intent = null;
                        }
                        // A request code per document keeps one PendingIntent per cover;
                        // otherwise, since extras do not count when matching, covers would share
                        // one. ONE_SHOT lets each work once until the widget is rebuilt, and
                        // UPDATE_CURRENT has the rebuilt one carry the extras it now shows.
                        PendingIntent pendingIntent = intent == null ? null : PendingIntent.getActivity(context, document.getId().hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        Bitmap cover = null;
                        // Covers are loaded synchronously at half the grid dimensions; any load
                        // error is swallowed and the slot keeps the layout's default image.
                        int coverHeight = context.getResources().getDimensionPixelSize(R.dimen.book_grid_cover_image_height) / 2;
                        int coverWidth = context.getResources().getDimensionPixelSize(R.dimen.widget_cover_width) / 2;
                        ImageSize targetImageSize = new ImageSize(coverWidth, coverHeight);
                        try {
                            cover = ImageLoader.getInstance().loadImageSync(
                                    LibraryDataProvider.getCoverUri(document.getSeriesId()),
                                    targetImageSize);
                        } catch (Exception e){ }
                        if (cover != null)
                            views.setImageViewBitmap(getCoverViewId(row, col), cover);
                        views.setOnClickPendingIntent(getCoverViewId(row, col), pendingIntent);
                        views.setViewVisibility(getCoverViewId(row, col), View.VISIBLE);
                    }
            }
        } else {
            // With no documents, all five rows are hidden, leaving an empty widget.
            for (int r = 0; r < MAX_ROW; r++) {
                views.setViewVisibility(getRowViewId(r), View.GONE);
            }
        }
        return views;
    }

    public final int getCoverViewId(final int row, final int col) {
        // Slots are numbered row by row from 1, so row 1, column 2 maps to the view named image13;
        // the layout's ids must follow MAX_COLUMN.
        return context.getResources().getIdentifier(Strings.concat("image", (row * MAX_COLUMN) + col + 1), "id", context.getPackageName());
    }

    public final int getRowViewId(final int index) {
        // Rows are named from 1, so index 0 maps to widget_row1.
        return context.getResources().getIdentifier(StringBuilderFactory.create("widget_row").append(index + 1).toString(), "id", context.getPackageName());
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The context must be stored before buildRemoteViews, which reads the field.
        this.context = context;
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews remoteViews = buildRemoteViews(newOptions);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        // Each widget is rebuilt from its own size options, so widgets of different sizes get
        // different grids.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            RemoteViews remoteViews = buildRemoteViews(widgetOptions);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
