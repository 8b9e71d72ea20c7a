/*
 * Lists book download notifications and lets the user open an item, swipe it away, or clear them
 * all from the menu. The list adapter reloads whenever the book service reports a BIND event,
 * delivered on the main thread through the event bus. busListener is the subscriber for these
 * events.
 */
package org.valrito.noorreader.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookService;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BookNotificationAdapter;
import unnamed.ToolbarActivity;
import unnamed.NotificationDismissCallback;
import unnamed.NotificationItemClickListener;
import unnamed.SwipeToDismissTouchListener;

public class NotificationActivity extends ToolbarActivity {
    public ListView bookList;
    public BookNotificationAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.mnu_downloads);
        setContentView(R.layout.notification_layout);

        enableParentActivity(true);

        bookList = findViewById(R.id.book_List);
        adapter = new BookNotificationAdapter(this);
        bookList.setAdapter(adapter);

        // Swipe gestures go to the swipe-to-dismiss listener with a dismiss callback bound to this
        // activity; taps go to a separate item click listener.
        SwipeToDismissTouchListener touchListener = new SwipeToDismissTouchListener(bookList, new NotificationDismissCallback(this));
        bookList.setOnTouchListener(touchListener);
        bookList.setOnItemClickListener(new NotificationItemClickListener(this));

        // busListener is registered here; onDestroy unregisters the same object.
        EventBus.getDefault().register(busListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_view_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(busListener);
    }

    /**
     * Closes the drawer first for every menu item. Home finishes the activity but still falls
     * through to the superclass handler; clear empties the adapter and consumes the event.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        closeDrawer();

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_clear:
                adapter.clear();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // Marks the downloads entry as the selected drawer item before the superclass resume runs.
        Configuration.getInstance().setSelectedDrawerItem(R.string.mnu_downloads);

        super.onResume();
    }

    /**
     * Plain object used as the event bus subscriber; only BIND is acted on, and other service
     * events are ignored.
     */
    public Object busListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(BookService.BookServiceEvent event) {
            switch (event) {
                case BIND:
                    adapter.reload();

                    break;
                default:
                    break;
            }
        }
    };
}
