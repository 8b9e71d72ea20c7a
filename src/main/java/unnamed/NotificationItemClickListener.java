package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.valrito.noorreader.app.NotificationActivity;

/**
 * A tap on a row of the downloads list shows its details (the error message); a second tap, or a
 * tap on another row, hides them again.
 */
public final class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    public final NotificationActivity activity;

    public NotificationItemClickListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookNotificationAdapter adapter = activity.adapter;
        String bookId = adapter.getItem(position).bookId;
        adapter.selectedId = bookId.equals(adapter.selectedId) ? null : bookId;
        adapter.notifyDataSetChanged();
    }
}
