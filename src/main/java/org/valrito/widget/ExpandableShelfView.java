package org.valrito.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import unnamed.GroupedBookAdapter;

/**
 * The library's grouped shelf: a group of books under each title.
 */
public class ExpandableShelfView extends ExpandableListView {

    public ExpandableShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's groups, with touches of a book going to the listeners. */
    public void bindAdapter(GroupedBookAdapter adapter, View.OnClickListener clickListener,
                            View.OnLongClickListener longClickListener) {
        adapter.setOnClickListener(clickListener);
        adapter.setOnLongClickListener(longClickListener);
        setAdapter(adapter);
    }

    /** Lays the groups out again, e.g. after the screen turned. */
    public void relayout() {
        invalidateViews();
        requestLayout();
    }
}
