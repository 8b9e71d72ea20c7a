package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IExpandable;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Selectable;

public final class ClickDispatcher implements OnClickListener<IDrawerItem> {
    public final Drawer helper;

    public ClickDispatcher(Drawer drawerHelper) {
        helper = drawerHelper;
    }

    @Override
    public boolean onClick(View v, IAdapter<IDrawerItem> adapter, IDrawerItem item, int position) {
        final IDrawerItem drawerItem = item;
        boolean consumed = false;
        // The sticky footer selection is cleared for a null item, for an item that is not
        // Selectable, or when isSelectable() returns true.
        if (drawerItem == null || !(drawerItem instanceof Selectable) || drawerItem.isSelectable()) {
            ViewGroup footer = (ViewGroup) helper.getStickyFooter();
            for (int i = 0; footer != null && i < footer.getChildCount(); i++) {
                footer.getChildAt(i).setActivated(false);
                footer.getChildAt(i).setSelected(false);
            }
        }
        // Let the item click listener consume the click
        Drawer.OnDrawerItemClickListener onPostClickListener = helper.getOnDrawerItemClickListener();
        if (onPostClickListener != null) {
            consumed = onPostClickListener.onItemClick(v, position, drawerItem);
        }

        // Expandable items with sub-items consume the click so the drawer stays open for them.
        if (drawerItem instanceof IExpandable) {
            if (((IExpandable) drawerItem).getSubItems() != null) {
                consumed = true;
            }
        }
        // The drawer closes only when no click listener exists or the listener returned false.
        if (!consumed) {
            helper.closeDrawer();
        }
        return consumed;
    }
}
