/*
 * Static forwarders to ListView.canScrollList and ListView.scrollListBy, both added in API 19.
 */
package unnamed;

import android.widget.ListView;

public final class ListViewScrolls {

    public static boolean canScroll(ListView listView, int direction) {
        return listView.canScrollList(direction);
    }

    public static void scrollBy(ListView listView, int offset) {
        listView.scrollListBy(offset);
    }

}
