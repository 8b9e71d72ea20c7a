/*
 * A grid of book series that opens the tapped series in SeriesActivity under the COLLECTION
 * category. After inflation, its item click listener looks up the series at the tapped position in
 * the adapter and hands its id and title to openSeries.
 */
package org.valrito.noorreader.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.store.ui.SeriesActivity;
import org.valrito.android.widget.DynamicGridView;

import unnamed.BindableView;
import unnamed.BookSeries;

/**
 * Custom GridView that show a listed of {@link BookSeries}
 *
 */
public class StoreCollectionGridView<V extends View & BindableView<BookSeries>> extends DynamicGridView<V, BookSeries> {



    public StoreCollectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The listener is set before the superclass's onFinishInflate is called.
        setOnItemClickListener(itemClickListener);
        super.onFinishInflate();
    }



    private void openSeries(String seriesId, String title) {

        // The series id goes in the "master_id" extra and the title in "title".
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SeriesActivity in the task and closes what
        // lies above it.
        final Intent intent = new Intent(getContext(), SeriesActivity.class)
                .putExtra("title", title)
                .putExtra("master_id", seriesId)
                .putExtra("category", SeriesActivity.SeriesMaster.COLLECTION)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            final BookSeries item = (BookSeries) getAdapter().getItem(position);

            // A position whose adapter item is null is ignored.
            if (item != null) {
                openSeries(item.getId(), item.getTitle());

            }
        }
    };
}
