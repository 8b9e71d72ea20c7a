/*
 * A list of store books in which tapping a row opens BookDetailActivity, passing the book's id in
 * the "ndsid" extra. The click listener is installed after the superclass finishes inflation.
 */
package org.valrito.noorreader.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.activity.BookDetailActivity;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.widget.DynamicListView;

import unnamed.BookActions;
import unnamed.BookDownload;
import unnamed.BookFiles;
import unnamed.StoreBookItem;
import unnamed.BookActionPopup;

/**
 * Custom list view of store books that opens the book details on click
 *
 */
public class StoreListView extends DynamicListView<StoreBookItem> {


    /**
     * The tag for errors logged when opening a book's details fails.
     */
    String logTag = "StoreListView";

    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tapping a row opens the detail screen.
        setOnItemClickListener(detailClickListener);

    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            final StoreBookItem item = (StoreBookItem) getAdapter().getItem(position);

            if (item != null) {
                try {
                    if (item.getVolumeCount()==1) {
                        final String volumeId = BookFiles.getVolumeId(item.getId(),
                                1);

                        BookDownload book = ReaderApp.getBookManager().getBook(volumeId)
                                .setTitle(item.getTitle());

                        if (book.isDownloaded())
                            new BookActions.OpenBookAction(item
                                    .getId()).launch(getContext());
                        else {
                            if (!book.isDownloading())
                                book.startDownload();

                        }
                    } else {

                        new BookActionPopup(getContext(), view).setBook(item)
                                .setOrientation(3).show(view);

                    }
                } catch (Exception exp) {
                    Log.e(logTag, "Unable to download/open the current book.");
                }

            }
        }


    };

    private OnItemClickListener detailClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            final StoreBookItem item = (StoreBookItem) getAdapter().getItem(position);

            // A null item at the tapped position is ignored.
            if (item != null) {

                try{

                    // This is the BookDetailActivity from the org.valrito.noorreader.activity
                    // package.
                    final Intent intent = new Intent(getContext(), BookDetailActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                    // BookDetailActivity in the task instead of stacking a new one on top.
                    intent.putExtra("ndsid", item.getId())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }catch(Exception e)
                {
                    // A failure to build or start the intent is printed and logged, and the tap
                    // has no further effect.
                    e.printStackTrace();
                    Log.e(logTag,e.getMessage());
                }

            }
        }
    };


}
