/*
 * Adapts two parallel lists to an expandable list. titles gives one header per group, and the
 * BookContext list at the same index gives that group's rows, each showing a book's error. Both
 * lists are held as passed, so the caller's later changes appear when the list is next redrawn or
 * notified.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.valrito.noorreader.bookserivce.BookContext;

/**
 * The import log: a group for each book title, holding the error of each of its files.
 */
public class ImportLogAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final ArrayList<ArrayList<BookContext>> errors;
    private final ArrayList<String> titles;

    public ImportLogAdapter(Activity activity, ArrayList<ArrayList<BookContext>> errors, ArrayList<String> titles) {
        this.activity = activity;
        this.errors = errors;
        this.titles = titles;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // titles decides the group count; a title with no error list at its index gets no children
        // instead of failing.
        return groupPosition < errors.size() ? errors.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return errors.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The platform's expandable item layout has a TextView as its root, so the cast holds.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView).setText(titles.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        BookContext book = errors.get(groupPosition).get(childPosition);
        ((TextView) convertView).setText(book.state != null ? book.state.getErrorMessage() : book.path);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are for reading only, and touching one does nothing.
        return false;
    }
}
