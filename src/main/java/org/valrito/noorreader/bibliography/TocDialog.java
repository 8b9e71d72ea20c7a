/*
 * Lists table-of-contents entries in a list inside an alert dialog and reports a tapped entry
 * through TocSelectionCallback. TocItemClickListener handles row taps and dismisses the dialog
 * after calling the callback. The callback must be set and setItems called before show; touching
 * outside the dialog cancels it.
 */
package org.valrito.noorreader.bibliography;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.TocEntry;

public final class TocDialog extends AlertDialog {
    public View dialogView;
    public ListView listView;
    /**
     * A null callback makes row taps do nothing and leaves the dialog open.
     */
    public TocSelectionCallback callback;

    public TocDialog(final Context context) {
        super(context);
        dialogView = View.inflate(getContext(), R.layout.biblio_toc_dialog, null);
        listView = dialogView.findViewById(R.id.biblio_toc_list);
        listView.setOnItemClickListener(new TocItemClickListener(this));
        // Use dialogView as the dialog's content, without extra spacing.
        setView(dialogView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * After the adapter is set, the loop walks up from dialogView and sets each ancestor's width
     * to wrap content. It stops at the first parent that is not a View, such as the view root, and
     * then asks the highest view it reached to lay out again.
     */
    public void setItems(final List<TocEntry> items) {
        listView.setAdapter(new TocAdapter(items));

        // Let every parent of the dialog view wrap its content width.
        View v = dialogView;
        do {
            final ViewParent parent = v.getParent();
            if (parent != null) {
                try {
                    final View view = (View) parent;
                    view.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    v = view;
                } catch (ClassCastException x) {
                    break;
                }
            }
        } while (v.getParent() != null);
        v.requestLayout();
    }

    public final class TocAdapter extends BaseAdapter {

        public List<TocEntry> items;
        public int layoutId;

        public TocAdapter(final List<TocEntry> items) {
            this.items = items;
            this.layoutId = R.layout.biblio_toc_list_item;
        }

        @Override
        public View getView(final int position, View rowView,
                            final ViewGroup parent) {
            // Inflates a row only when the list has none to recycle, so row views are reused while
            // scrolling.
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext())
                        .inflate(layoutId, parent, false);
            }

            final TextView titleTextView = rowView
                    .findViewById(R.id.txt_title);

            // A null list or entry shows a placeholder text instead of throwing.
            final TocEntry item = (items == null) ? null : items.get(position);

            if (item != null) {
                titleTextView.setText(item.title);
            } else {
                titleTextView.setText("null object");
            }

            final Typeface tf
                    = Font.REGULAR.getTypeface();
            if (titleTextView != null) {
                titleTextView.setTypeface(tf);
                // Adds anti-aliasing, kerning and subpixel flags to the row's existing paint
                // flags.
                titleTextView.setPaintFlags(
                        titleTextView.getPaintFlags()
                                | Paint.SUBPIXEL_TEXT_FLAG
                                | Paint.DEV_KERN_TEXT_FLAG
                                | Paint.ANTI_ALIAS_FLAG
                );
            }
            return rowView;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(final int position) {
            return (items == null) ? null : items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row index serves as its id.
            return position;
        }
    }

    /**
     * Receives the entry the user tapped.
     */
    public interface TocSelectionCallback {
        void onSelect(TocEntry item);
    }
}
