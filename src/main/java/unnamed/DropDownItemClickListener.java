/*
 * Item-click handler for a drop-down popup. It picks the clicked adapter item, or the popup list's
 * current selection when the position is negative, and applies it to the owner. It then forwards
 * the click to the owner's listener and dismisses the popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DropDownItemClickListener implements AdapterView.OnItemClickListener {
    public final DropDownPopup owner;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final DropDownPopup owner = this.owner;
        final Object selectedItem;
        // A negative position means no concrete row was given. The popup list's selected item is
        // used instead, or null when the popup is hidden.
        if (position < 0) {
            final PopupHolder popup = owner.popup;
            selectedItem = !popup.isShowing() ? null : popup.listView.getSelectedItem();
        } else {
            selectedItem = owner.getAdapter().getItem(position);
        }
        DropDownPopup.applySelection(this.owner, selectedItem);
        final AdapterView.OnItemClickListener onItemClickListener = this.owner.getOnItemClickListener();
        if (onItemClickListener != null) {
            // When the view or position is missing, the listener gets the popup list's selected
            // view, position and id. If the popup is not showing, it gets null, -1 and
            // Long.MIN_VALUE instead.
            if (view == null || position < 0) {
                final PopupHolder popup = this.owner.popup;
                if (!popup.isShowing()) {
                    view = null;
                } else {
                    view = popup.listView.getSelectedView();
                }
                final PopupHolder popup2 = this.owner.popup;
                if (!popup2.isShowing()) {
                    position = -1;
                } else {
                    position = popup2.listView.getSelectedItemPosition();
                }
                final PopupHolder popup3 = this.owner.popup;
                if (!popup3.isShowing()) {
                    id = Long.MIN_VALUE;
                } else {
                    id = popup3.listView.getSelectedItemId();
                }
            }
            onItemClickListener.onItemClick(this.owner.popup.listView, view, position, id);
        }
        // Dismissal comes last, after the popup state has been read for the listener.
        this.owner.popup.dismiss();
    }

    public DropDownItemClickListener(final DropDownPopup owner) {
        this.owner = owner;
    }
}
