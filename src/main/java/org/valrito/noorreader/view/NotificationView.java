/*
 * A list of notifications that supports swipe-to-dismiss and item clicks. onFinishInflate creates
 * the adapter and attaches the touch and click listeners, so refresh and reload must not be called
 * before inflation has finished. The listener classes reach the adapter through the static
 * getAdapter.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.valrito.noorreader.R;

import unnamed.NotificationAdapter;
import unnamed.NotificationCallback;
import unnamed.NotificationItemClickListener;
import unnamed.SwipeDismissTouchListener;

public class NotificationView extends LinearLayout {
    private ListView listView;
    private NotificationAdapter adapter;

    public static NotificationAdapter getAdapter(NotificationView view) {
        return view.adapter;
    }

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.book_List_notification);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        // The swipe listener is attached as the list's touch listener and reports dismissals to a
        // NotificationCallback that holds this view.
        SwipeDismissTouchListener touch = new SwipeDismissTouchListener(listView, new NotificationCallback(this));

        listView.setOnTouchListener(touch);
        listView.setOnItemClickListener(new NotificationItemClickListener(this));
    }

    public void refresh() {
        adapter.refresh();
    }

    /**
     * Unlike refresh, which only redraws the current items, reload first loads the items again and
     * then redraws them.
     */
    public void reload() {
        adapter.loadItems();
        adapter.refresh();
    }
}
