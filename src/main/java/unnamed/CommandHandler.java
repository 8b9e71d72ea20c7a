package unnamed;

import android.content.Intent;

import org.valrito.noorreader.R;
import org.valrito.noorreader.actionbar.SearchBar;
import org.valrito.noorreader.activity.LibraryViewActivity;
import org.valrito.noorreader.app.NotificationActivity;

/**
 * The library screen's commands from its bars and its order menu: home closes it, the
 * notification button opens the notifications, search opens the search bar (whose text filters
 * the list), the filter button offers the groupings, the list and shelf buttons switch between the
 * two, the order button offers the orders and an order item sorts by it.
 */
public class CommandHandler implements CommandListener {

    private final LibraryViewActivity activity;

    public CommandHandler(LibraryViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommand(int id) {
        if (id == R.id.home) {
            activity.finish();
        } else if (id == R.id.notification) {
            activity.startActivity(new Intent(activity, NotificationActivity.class));
        } else if (id == R.id.search) {
            ((SearchBar) activity.findViewById(R.id.search_bar)).show();
        } else if (id == R.id.filter) {
            LibraryViewActivity.getGroupMenu(activity).show(activity.findViewById(R.id.filter));
        } else if (id == R.id.list) {
            LibraryViewActivity.selectTab(activity, AppSettings.getInstance().getDefaultShelfTab());
        } else if (id == R.id.shelf) {
            LibraryViewActivity.selectTab(activity, TabType.LIST);
        } else if (id == R.id.order_by_btn) {
            LibraryViewActivity.getOrderMenu(activity).show(activity.findViewById(R.id.order_by_btn));
        } else if (id == R.id.order_by_title) {
            LibraryViewActivity.applySortOrder(activity, SortOrder.TITLE);
        } else if (id == R.id.order_by_author) {
            LibraryViewActivity.applySortOrder(activity, SortOrder.AUTHOR);
        } else if (id == R.id.order_by_rate) {
            LibraryViewActivity.applySortOrder(activity, SortOrder.RATE);
        } else if (id == R.id.order_by_read_date) {
            LibraryViewActivity.applySortOrder(activity, SortOrder.READ_DATE);
        } else if (id == R.id.order_by_download_date) {
            LibraryViewActivity.applySortOrder(activity, SortOrder.DOWNLOAD_DATE);
        } else if (id == R.id.search_text_view || id == R.id.search_close) {
            LibraryViewActivity.applySortOrder(activity, LibraryViewActivity.getCurrentOrder(activity));
        }
    }
}
