/*
 * Fills each home-screen widget with covers of recent library books, laid out in a grid of up to 5
 * rows by 10 columns. onUpdate and onAppWidgetOptionsChanged store the context and call
 * buildViews. buildViews turns the widget's size into row and column counts, fetches that many
 * recent documents, and shows a clickable cover in each cell, hiding unused cells and rows.
 * updateWidgets lets other code force a refresh of all this provider's widgets by broadcasting the
 * standard update action. Every helper reads the context field, so it must be set before
 * buildViews runs.
 */
package org.valrito.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.LibraryService;

import unnamed.BookActions;
import unnamed.ImageLoader;
import unnamed.ImageSize;
import unnamed.LibraryBook;

public class ApplicationWidgetProvider extends AppWidgetProvider {

    Context context;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        this.context = context;

        for (int i = 0; i < appWidgetIds.length; i++){
            int appWidgetId = appWidgetIds[i];
            // Below API 16, options stay null and buildViews keeps the default dimensions.
            Bundle options = null;
            if (Build.VERSION.SDK_INT >= 16)
                options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(options));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        this.context = context;

        // The superclass method exists only from API 16.
        if (Build.VERSION.SDK_INT >= 16)
            super.onAppWidgetOptionsChanged(this.context, appWidgetManager, appWidgetId, newOptions);

        appWidgetManager.updateAppWidget(appWidgetId, buildViews(newOptions));
    }

    private RemoteViews buildViews(Bundle options) {
        int width = this.context.getResources().getDimensionPixelSize(R.dimen.widget_width);
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.widget_height);

        // From API 16, the widget's dp bounds replace the defaults, scaled by density to pixels.
        // Portrait uses min width and max height, landscape uses max width and min height. For
        // example, 250 dp at density 2 gives 500 px.
        if (Build.VERSION.SDK_INT >= 16) {
            if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = (int) ((options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) * this.context.getResources().getDisplayMetrics().density);
                height = (int) ((options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) * this.context.getResources().getDisplayMetrics().density);
            } else {
                width = (int) ((options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) * this.context.getResources().getDisplayMetrics().density);
                height = (int) ((options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) * this.context.getResources().getDisplayMetrics().density);
            }
        }

        int numRow = rowsForHeight(height);
        int numColumn = columnsForWidth(width);

        // Asks for exactly as many books as the grid holds; for example, 2 rows by 3 columns
        // requests 6.
        List<LibraryBook> books = LibraryService.getInstance().getRecentDocuments(numRow * numColumn);
        RemoteViews views = new RemoteViews(this.context.getPackageName(),
                R.layout.widget_layout);

        // Walks all 5 rows and 10 columns of the layout, filling cells left to right from the book
        // list. The index i advances only when a book is taken.
        if (books != null && books.size()>0){
            int i = 0;
            for  (int row=0; row<5; row++){
                views.setViewVisibility(getRowViewId(row), View.VISIBLE );
                for (int column=0; column<10; column++){
                    // A cell is filled only within numColumn and while books remain. A null book
                    // still uses up its slot but leaves the cell's visibility as the layout has
                    // it.
                    if (column<numColumn && i<books.size()) {
                        LibraryBook book = books.get(i);
                        i++;

                        if (book != null) {
                            Intent intent = new BookActions.PageViewLauncherBuilder(book.getDocument())
                                    .build(this.context);

                            // The document's hash is the request code, so each book gets its own
                            // pending intent instead of overwriting the others. FLAG_ONE_SHOT lets
                            // each one be used once.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, book.getDocument().hashCode(), intent,
                                    PendingIntent.FLAG_ONE_SHOT);

                            // Without a cover, the cell stays clickable but keeps its layout
                            // image.
                            Bitmap bitmap = loadCover(book);
                            if (bitmap != null)
                                views.setImageViewBitmap(getImageViewId(row, column), bitmap);
                            views.setOnClickPendingIntent(getImageViewId(row, column), pendingIntent);
                            views.setViewVisibility(getImageViewId(row, column), View.VISIBLE);
                        }
                    } else {
                        // An empty first cell hides the whole row and ends that row. Later empty
                        // cells are hidden one by one.
                        if (column == 0){
                            views.setViewVisibility(getRowViewId(row), View.GONE );
                            break;
                        } else
                            views.setViewVisibility(getImageViewId(row, column), View.GONE );
                    }
                }
            }
        } else { // Hide all widgets
            for  (int row=0; row<5; row++){
                views.setViewVisibility(getRowViewId(row), View.GONE );

            }
        }
        return views;
    }

    /**
     * Rows that fit: height plus 4 dp, divided by cover height plus 13 dp, truncated and clamped
     * to 1..5. For example, density 1, cover 100 px and height 300 give 304/113, which truncates
     * to 2 rows.
     */
    private int rowsForHeight(int height){
        double multiched = ((4 * this.context.getResources().getDisplayMetrics().density)
                + height + 0d
        ) / (this.context.getResources()
                .getDimensionPixelSize(R.dimen.widget_cover_height)
                + (3 * this.context.getResources().getDisplayMetrics().density) +
                (10 * this.context.getResources().getDisplayMetrics().density)
               );
        int numRow = (int) multiched;
        if (numRow <= 5)
            return numRow == 0 ? 1: numRow;
        return 5;
    }

    /**
     * Columns that fit: width minus 4 dp, divided by cover width plus 3 dp, truncated and clamped
     * to 1..10. For example, density 1, cover 60 px and width 400 give 396/63, which truncates to
     * 6.
     */
    private int columnsForWidth(int width){
        double multiched = (width - (4 * this.context.getResources().getDisplayMetrics().density) + 0d) /
                (this.context.getResources()
                        .getDimensionPixelSize(R.dimen.widget_cover_width) +
                        (3 * this.context.getResources().getDisplayMetrics().density));
        int numColumn = (int) multiched;
        if (numColumn<=10)
            return numColumn == 0 ? 1: numColumn;
        return 10;
    }

    /**
     * Maps a cell to a layout id from image1 to image50, numbered row by row in tens. For example,
     * row 1, column 2 gives image13.
     */
    private int getImageViewId(int row, int column){
        return this.context.getResources().getIdentifier("image" + ((row * 10) + (column + 1)), "id", this.context.getPackageName());
    }

    /**
     * Row ids run from widget_row1 to widget_row5.
     */
    private int getRowViewId(int row){
        return this.context.getResources().getIdentifier("widget_row" + (row + 1), "id", this.context.getPackageName());
    }

    /**
     * Loads the series cover at half the cell size; any loading exception yields null.
     */
    private Bitmap loadCover(LibraryBook book){
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.widget_cover_height) /2;
        int width = this.context.getResources().getDimensionPixelSize(R.dimen.widget_cover_width)/2;
        ImageSize imageSize = new ImageSize(width, height);
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance()
                    .load(LibraryService.getInstance().getSeriesCoverUri(book.getSeries()), imageSize);
        }catch (Exception e){

        }
        return bitmap;
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with every current id of this provider; AppWidgetProvider
     * routes that action to onUpdate.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName provider = new ComponentName(context.getApplicationContext(), ApplicationWidgetProvider.class);
        int[] widgetIds = mgr.getAppWidgetIds(provider);
        Intent intent = new Intent(context.getApplicationContext(), ApplicationWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intent);
    }
}
