/*
 * Builds the drawer list from calls to setHeader, addItem and addSeparator, keeping the header
 * outside the rows list and shifting every position by one while it is set. getView renders items
 * as TextViews with an icon or picture and separators as thin lines, and the two view types keep
 * recycled views apart.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * The older drawer's menu list: a header row (the user's name and picture), then the items, each
 * tagged under R.id.drawer_title_res_id with its title's string id (the header with
 * R.string.login_drawer), and separators, which cannot be chosen. Between two separators the items
 * stand by priority, higher first, and in the order added where priorities are equal.
 */
public class DrawerMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<Row> rows = new ArrayList<>();
    private Row header;
    /**
     * Index in rows where the current group begins; addItem never inserts before it, so items do
     * not cross a separator.
     */
    private int groupStart;

    public DrawerMenuAdapter(Context context) {
        this.context = context;
    }

    public void setHeader(String title, Bitmap image) {
        // The header shows the given title when it is non-null; R.string.login_drawer serves as
        // its tag and id and keeps it enabled.
        header = new Row(R.string.login_drawer, 0, 0);
        header.title = title;
        header.image = image;
    }

    public void addItem(int titleResId, int iconResId, int priority) {
        int at = rows.size();
        // Walks back past lower-priority rows so the new row lands after every equal or higher
        // one. Example: with priorities 5, 3, 3, adding 3 ends at index 3 and adding 4 at index 1.
        while (at > groupStart && rows.get(at - 1).priority < priority)
            at--;
        rows.add(at, new Row(titleResId, iconResId, priority));
    }

    public void addSeparator() {
        // A separator is a row with title id 0, which isEnabled and getItemViewType use to tell it
        // apart.
        rows.add(new Row(0, 0, 0));
        groupStart = rows.size();
    }

    private Row row(int position) {
        // With a header, position 0 is the header and position p maps to rows index p-1.
        if (header != null)
            return position == 0 ? header : rows.get(position - 1);
        return rows.get(position);
    }

    @Override
    public int getCount() {
        return rows.size() + (header != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return row(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are title string ids, so all separators share id 0, as do two items with the same
        // title.
        return row(position).titleResId;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return row(position).titleResId != 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return row(position).titleResId != 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = row(position);
        float density = context.getResources().getDisplayMetrics().density;
        if (row.titleResId == 0) {
            View separator = convertView != null ? convertView : new View(context);
            // The height is (int) density pixels, about 1dp; at density 2.75 it is 2 pixels.
            separator.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) density));
            separator.setBackgroundColor(0x1F000000);
            return separator;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (16 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        view.setCompoundDrawablePadding(padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, row == header ? 18 : 15);
        view.setTypeface(row == header ? Font.MEDIUM.getTypeface() : Font.REGULAR.getTypeface());
        view.setText(row.title != null ? row.title : context.getString(row.titleResId));
        Drawable icon = null;
        // A header picture is drawn 48dp square; a resource icon keeps its intrinsic size.
        if (row.image != null) {
            icon = new BitmapDrawable(context.getResources(), row.image);
            int size = (int) (48 * density);
            icon.setBounds(0, 0, size, size);
        } else if (row.iconResId != 0) {
            icon = ContextCompat.getDrawable(context, row.iconResId);
            if (icon != null)
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        view.setCompoundDrawablesRelative(icon, null, null, null);
        // Set every time, since a recycled view may carry another row's id.
        view.setTag(R.id.drawer_title_res_id, row.titleResId);
        return view;
    }

    private static final class Row {
        final int titleResId;
        final int iconResId;
        final int priority;
        String title;
        Bitmap image;

        Row(int titleResId, int iconResId, int priority) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.priority = priority;
        }
    }
}
