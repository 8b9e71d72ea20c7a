/*
 * Shows sections of books related to one item: the author's other books, the collection's other
 * books, and what others also downloaded. The item comes from a cached field, from a JSON "series"
 * argument, or from a StoreTask fetched with the "series_id" argument. Successful fetches are also
 * posted on EventBus as a SeriesEvent. All sections sit in a vertical LinearLayout inside a
 * NestedScrollView, wrapped by a LoadingMaster that switches between loading, failure, content and
 * empty states. showSeries rebuilds every section on each call, and a running task is cancelled
 * when the view is destroyed.
 */
package org.valrito.noorreader.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.view.CollectionFlowLayout;
import org.valrito.noorreader.view.LoadingMaster;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;

import unnamed.ApiResponse;
import unnamed.BookInfo;
import unnamed.BookSeries;
import unnamed.ResultCallback;
import unnamed.BookViewHolder;
import unnamed.OwnerInfo;
import unnamed.StoreTask;

public class SeriesDetailFragment extends Fragment {

    public LoadingMaster loadingView;
    public LinearLayout container;

    /**
     * Kept so onDestroyView can cancel it; it is null before any fetch and after the view is
     * destroyed.
     */
    public StoreTask seriesTask;
    /**
     * This field outlives the view, so a recreated view shows it again in onViewCreated without
     * fetching.
     */
    public BookInfo series;
    /**
     * Created when the first section is added, then shared by every section's flow layout.
     */
    public StoreViewHelper.StoreGridViewFactory adapter;

    public SeriesDetailFragment() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loadingView = new LoadingMaster(getContext());
        loadingView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        loadingView.setOnRetryListener(new LoadingMaster.RetryListener() {
            @Override
            public final void onRetry() {
                // Retry repeats the fetch with the same "series_id" argument.
                loadSeries(getArguments().getString("series_id"));
            }
        });

        NestedScrollView contentLayout = new NestedScrollView(getContext());

        this.container = new LinearLayout(getContext());
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setDividerDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.horizontal_divider_light));
        // SHOW_DIVIDER_MIDDLE draws dividers only between sections, not above the first or below
        // the last.
        this.container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // These are FrameLayout params because NestedScrollView is a FrameLayout; the container
        // matches the width and wraps its height so the content can scroll.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout.addView(this.container, containerParams);

        loadingView.setContentView(contentLayout);
        return loadingView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (seriesTask != null) {
            // A fetch still in flight is cancelled once the view goes away.
            seriesTask.cancel(true);
        }

        seriesTask = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // getArguments() is used without a null check, so an arguments bundle is required whenever
        // series is not already set.
        if (series == null) {
            if (args.containsKey("series")) {
                // A series passed as JSON is parsed, cached in the field and shown without any
                // network call.
                series = AppGson.gson.fromJson(args.getString("series"), BookInfo.class);
                showSeries(series);
            } else {
                loadSeries(args.getString("series_id"));
            }
        } else {
            showSeries(series);
        }
    }

    /**
     * Returns false and adds nothing for a null or empty array; otherwise it appends one titled
     * flow section and returns true, which tells showSeries that something was shown.
     */
    public final boolean addSeriesSection(BookSeries[] books,
                                    String moreClickText,
                                    String sectionTitle,
                                    String moreClickId,
                                    final SeriesActivity.SeriesMaster master) {
        if (books == null || books.length == 0) {
            return false;
        }

        if (adapter == null) {
            adapter = new StoreViewHelper.StoreGridViewFactory();
        }

        CollectionFlowLayout<BookViewHolder, BookSeries> collectionFlowLayout = new CollectionFlowLayout<>(getContext());
        collectionFlowLayout.viewFactory = adapter;
        collectionFlowLayout.itemWidth = getResources().getDimensionPixelSize(R.dimen.book_flow_layout_item_width);
        collectionFlowLayout.layoutDir = CollectionFlowLayout.LayoutDir.RTL;
        int horizontal = getResources().getDimensionPixelSize(R.dimen.book_grid_item_horizontal_spacing);
        int vertical = getResources().getDimensionPixelSize(R.dimen.book_grid_item_vertical_spacing);

        collectionFlowLayout.horizontalMargin = horizontal;
        collectionFlowLayout.verticalMargin = vertical;

        // The "more" link opens SeriesActivity with the section's title, master id and master
        // kind, plus the subscription flag read at click time; it does nothing while series is
        // null.
        collectionFlowLayout.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (series == null)
                    return;

                Intent seriesIntent = new Intent(getContext(), SeriesActivity.class);
                seriesIntent.putExtra("title", moreClickText)
                        .putExtra("master_id", moreClickId)
                        .putExtra("category", master)
                        .putExtra("in_subscription", StoreViewHelper.isInSubscription(getContext()));
                getContext().startActivity(seriesIntent);
            }
        });

        collectionFlowLayout.setTitle(sectionTitle);
        collectionFlowLayout.bindItems(Arrays.asList(books));


        LinearLayout.LayoutParams cfParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = getResources().getDimensionPixelSize(R.dimen.item_padding_medium);

        // Each section gets a bottom margin of item_padding_medium.
        cfParams.setMargins(0, 0, 0, margin);

        container.addView(collectionFlowLayout, cfParams);

        return true;
    }

    public final void loadSeries(String seriesId) {
        loadingView.showLoading(false);

        // The subscription flag is read once, when the task is created.
        seriesTask = new StoreTask(seriesId, StoreViewHelper.isInSubscription(getContext()));
        seriesTask.callback = new ResultCallback() {
            @Override
            public final void onResult(Object o) {
                ApiResponse result = (ApiResponse) o;
                if (!result.hasError()) {
                    // On success the item is shown first and then posted as a SeriesEvent; on
                    // failure the LoadingMaster shows the error code and message.
                    showSeries((BookInfo) result.getData());

                    EventBus.getDefault().post(new SeriesEvent((BookInfo) result.getData()));

                } else {
                    loadingView.showFailure(result.getErrorCode(), result.getErrorMessage());
                }
            }
        };

        seriesTask.execute();
    }

    public final void showSeries(BookInfo result) {

        // Clearing first means that calling this again, for example after a retry, does not stack
        // duplicate sections.
        container.removeAllViews();

        series = result;

        boolean seriesFound = false;

        loadingView.showContent();

        if (series != null) {
            BookSeries[] parts;
            OwnerInfo authorInfo;

            /* Show author's books */
            parts = series.getAuthorBooks();
            authorInfo = series.getAuthor();
            // The section call sits to the left of "|| seriesFound", so it always runs, and the OR
            // keeps a true from earlier sections. For example, if the author section is added
            // (true) and the collection array is empty (false), the result stays true.
            seriesFound = (authorInfo != null && addSeriesSection(parts,
                    authorInfo.getTitle(),
                    getContext().getString(R.string.author_other_books),
                    authorInfo.getId(),
                    SeriesActivity.SeriesMaster.AUTHOR)) || seriesFound;

            /* Show owner's books */
            parts = series.getCollectionBooks();
            authorInfo = series.getCollection();
            // The collection section needs a non-null collection owner, just as the author section
            // needs an author.
            seriesFound = (authorInfo != null && addSeriesSection(parts,
                    authorInfo.getTitle(),
                    getContext().getString(R.string.owner_other_books),
                    authorInfo.getId(),
                    SeriesActivity.SeriesMaster.COLLECTION)) || seriesFound;

            /* Show others also downloaded */
            seriesFound = addSeriesSection(series.getOthersDownloads(),
                    getContext().getString(R.string.others_also_download),
                    getContext().getString(R.string.others_also_download),
                    series.getId(),
                    SeriesActivity.SeriesMaster.OTHERS_DOWNLOAD) || seriesFound;
        }

        if (seriesFound) {
            loadingView.showContent();
        } else {
            /* Show the empty state */
            final LoadingMaster master = loadingView;
            // The empty state is set up by hand: the loading, failure and content views are
            // hidden, the retry button is enabled if present, and the empty layout is shown.
            LoadingMaster.hide(master.loadingLayout);
            LoadingMaster.hide(master.failLayout);
            LoadingMaster.hide(master.contentView);
            final View retryButton = master.findViewById(R.id.btnRetry);
            if (retryButton != null) {
                retryButton.setEnabled(true);
            }
            master.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted after each successful fetch and carries the fetched item.
     */
    public static final class SeriesEvent {
        public BookInfo series;

        public SeriesEvent(BookInfo bookInfo) {
            series = bookInfo;
        }
    }
}
