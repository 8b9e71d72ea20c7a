/*
 * Shows one store collection block as a right-to-left flow of book items. setCollectionData stores
 * the block, sets its title and starts LoadCollectionTask, which maps the block URL's host to a
 * SeriesMaster, queries StoreService off the main thread, then binds the books or collapses the
 * view. The shared collectionData field is read both by the task and by the more-click listener,
 * so it must be set before either runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.util.Arrays;
import java.util.Locale;

import org.valrito.noorreader.R;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.model.SeriesFilter;
import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.noorreader.store.ui.StoreViewHelper;
import org.valrito.noorreader.view.CollectionFlowLayout;

public final class StoreCollectionLayout extends CollectionFlowLayout<BookViewHolder, BookSeries> {

    public CollectionBlock collectionData;

    /**
     * Sizing comes from dimension resources; refreshItemHeight is called only after the item width
     * and both margins are assigned.
     */
    public StoreCollectionLayout(Context context) {
        super(context);
        viewFactory = new StoreViewHelper.StoreGridViewFactory();
        itemWidth = getResources().getDimensionPixelOffset(R.dimen.book_flow_layout_item_width);
        layoutDir = LayoutDir.RTL;

        horizontalMargin = getResources().getDimensionPixelSize(R.dimen.book_grid_item_horizontal_spacing);
        verticalMargin = getResources().getDimensionPixelSize(R.dimen.book_grid_item_vertical_spacing);
        refreshItemHeight();
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and toggle the progress and content
     * views; doInBackground returns null whenever the URL names no known source.
     */
    public final class LoadCollectionTask extends AsyncTask<Void, Integer, DataSource<BookSeries>> {
        @Override
        public DataSource<BookSeries> doInBackground(Void... params) {
            Uri uri = Uri.parse(collectionData.url);

            // Read once per load and passed to every search; the more button reads it again when
            // it opens the collection.
            boolean inSubscription = StoreViewHelper.isInSubscription(getContext());
            // The upper-cased host must match a SeriesMaster name, for example "author" gives
            // AUTHOR. A missing or any other host leaves the response null, so the block is hidden.
            final String host = uri.getHost();
            if (host == null) {
                return null;
            }
            final SeriesActivity.SeriesMaster seriesMaster;
            try {
                seriesMaster = SeriesActivity.SeriesMaster.valueOf(host.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
            //noinspection ConstantConditions
            final String key = uri.getLastPathSegment();

            StoreService.StoreLanguage language = StoreService.StoreLanguage.fromValue(uri.getQueryParameter("languageId"));

            DataSource<BookSeries> response = null;
            SeriesFilter seriesFilter = new SeriesFilter();
            // When fromValue yields UNKNOWN, no language filter is added and the search is not
            // limited by language.
            if (language != StoreService.StoreLanguage.UNKNOWN) {
                seriesFilter.putFilterValue(SeriesFilter.Filter.LANGUAGES, String.valueOf(language.getValue()));
            }
            switch (seriesMaster) {
                case NEW:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.CATEGORY, SeriesFilter.SeriesCategory.NEW);
                    // Every filtered search here passes the same arguments 0 and 10; only the
                    // filter differs between cases.
                    response = StoreService.getInstance().searchFilteredBooks(0,10,seriesFilter,inSubscription);
                    break;
                case COLLECTION:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.OWNER, Integer.parseInt(key));
                    response = StoreService.getInstance().searchFilteredBooks(0, 10, seriesFilter,inSubscription);
                    break;
                case AUTHOR:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.AUTHOR, Integer.parseInt(key));
                    response = StoreService.getInstance().searchFilteredBooks(0, 10, seriesFilter,inSubscription);
                    break;
                case PACKAGE:
                    // PACKAGE is the only case that does not search: it fetches the package by key
                    // and adapts the result to a list.
                    ApiResult<BookPackage> packageResult = StoreService.getInstance().getPackage(key);
                    if (!packageResult.hasError()) {
                        // wrap the package's books into a list result
                        BookSeries[] books = packageResult.getData().getBooks();
                        ApiListResult<BookSeries> listResult = new ApiListResult<>();
                        // A package without books yields null data, which onPostExecute treats
                        // like an empty result and hides the block.
                        listResult.data = books != null ? Arrays.asList(books) : null;
                        listResult.status = 1;
                        response = listResult;
                    } else {
                        // Failures keep the message, code and details of the package call in the
                        // list result.
                        response = ApiListResult.error(packageResult.getErrorMessage(), packageResult.code, packageResult.details);
                    }
                    break;
                case PUBLISHER:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.PUBLISHER, Integer.parseInt(key));
                    response = StoreService.getInstance().searchFilteredBooks(0, 10, seriesFilter,inSubscription);
                    break;
                case SUBJECT:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.SUBJECTS, key);
                    response = StoreService.getInstance().searchFilteredBooks(0,10,seriesFilter,inSubscription);
                    break;
                case TAG:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.TAG, Integer.parseInt(key));
                    response = StoreService.getInstance().searchFilteredBooks(0,10,seriesFilter,inSubscription);
                    break;
                case TOP_DOWNLOAD:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.CATEGORY, SeriesFilter.SeriesCategory.TOP_DOWNLOAD);
                    response = StoreService.getInstance().searchFilteredBooks(0,10,seriesFilter,inSubscription);
                    break;
                case TOP_FREE_DOWNLOAD:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.CATEGORY, SeriesFilter.SeriesCategory.TOP_FREE_DOWNLOAD);
                    response = StoreService.getInstance().searchFilteredBooks(0,10,seriesFilter,inSubscription);
                    break;
                case TOP_PAYED:
                    seriesFilter.putFilterValue(SeriesFilter.Filter.CATEGORY, SeriesFilter.SeriesCategory.TOP_PAID);
                    response = StoreService.getInstance().searchFilteredBooks(0,10,seriesFilter,inSubscription);
                    break;
                // Any other SeriesMaster leaves response null, hiding the block.
                default:
                    break;
            }

            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingProgress.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPostExecute(DataSource<BookSeries> apiRes) {
            super.onPostExecute(apiRes);
            loadingProgress.setVisibility(View.INVISIBLE);
            contentScrollView.setVisibility(View.VISIBLE);
            // A null response, null data or zero items all collapse both views to GONE, overriding
            // the two lines above; otherwise the books are bound.
            if (apiRes == null || apiRes.getData() == null || apiRes.getData().size() <= 0) {
                loadingProgress.setVisibility(GONE);
                contentScrollView.setVisibility(GONE);
            } else {
                bindItems(apiRes.getData());
            }
            // Attached whether or not items were bound.
            setOnMoreClickListener(moreClickListener);
        }
    }

    public void setCollectionData(CollectionBlock collectionData) {
        // Old items are recycled before the new block is stored, and each call starts a fresh
        // task.
        recycleItems();
        this.collectionData = collectionData;
        setTitle(collectionData.title);
        new LoadCollectionTask().execute();
    }

    /**
     * Reopens the full collection by sending its URL in an ACTION_VIEW intent, with the
     * subscription flag and title as extras.
     */
    public OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(collectionData.url))
                    .putExtra("in_subscription", StoreViewHelper.isInSubscription(getContext()))
                    .putExtra("title", collectionData.title);
            getContext().startActivity(intent);
        }
    };
}
