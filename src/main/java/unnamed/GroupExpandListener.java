/*
 * Keeps at most one group of the library's expandable book list open: when a group expands, every
 * other group is collapsed.
 */
package unnamed;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.valrito.noorreader.R;

/**
 * The library's grouped list keeps one group open: opening one closes the others.
 */
public class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    private final Activity activity;

    public GroupExpandListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        ExpandableListView list = activity.findViewById(R.id.expandable_book_list);
        // The adapter is asked on each expansion, so the loop covers its current groups and skips
        // only the one just opened.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (i != groupPosition)
                list.collapseGroup(i);
    }
}
