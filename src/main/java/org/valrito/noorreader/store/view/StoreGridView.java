/*
 * A grid of store books in which tapping an item opens BookDetailActivity for that book. The click
 * listener is installed after the superclass finishes inflation. It looks the item up in the
 * adapter by position and ignores null items.
 */
package org.valrito.noorreader.store.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.store.ui.BookDetailActivity;
import org.valrito.android.widget.DynamicGridView;

import unnamed.BindableView;
import unnamed.StoreBookItem;

/**
 * Custom grid view of store books that opens the book details on click
 *
 */
public class StoreGridView<V extends View & BindableView<StoreBookItem>> extends DynamicGridView<V, StoreBookItem> {


    /**
     * The tag used for the error logged when starting the detail screen throws.
     */
    String logTag = "StoreGridView";


    public StoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }




    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnItemClickListener(itemClickListener);

    }



    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            final StoreBookItem item = (StoreBookItem) getAdapter().getItem(position);

            // A null item at the tapped position leads to no action.
            if (item != null) {

                try{

                    // The detail screen gets the book id in the "series_id" extra. CLEAR_TOP closes
                    // the activities above an existing BookDetailActivity in the task.
                    final Intent intent = new Intent(getContext(), BookDetailActivity.class)
                            .putExtra("series_id", item.getDocumentId())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }catch(Exception e)
                {
                    // Any exception from building or starting the intent is printed and logged
                    // instead of being thrown on, so a failed launch leaves the grid as it was.
                    e.printStackTrace();
                    Log.e(logTag,e.getMessage());
                }

            }
        }
    };
}
