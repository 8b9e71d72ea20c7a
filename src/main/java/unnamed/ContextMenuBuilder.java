/*
 * A chained builder whose setters store the menu, anchor and listener; show must come after
 * setMenu and setAnchor because it walks that menu and places a new PopupMenu at the anchor on
 * each call.
 */
package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Shows a menu's visible items as a popup at a view; the chosen item goes to the listener.
 */
public class ContextMenuBuilder {

    private final Activity activity;
    private Menu menu;
    private int maxLines;
    private View anchor;
    private PopupMenu.OnMenuItemClickListener listener;

    public ContextMenuBuilder(Activity activity) {
        this.activity = activity;
    }

    public ContextMenuBuilder setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public ContextMenuBuilder setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public ContextMenuBuilder setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public ContextMenuBuilder setListener(PopupMenu.OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Nothing shows for a menu with no visible item. */
    public void show() {
        PopupMenu popup = new PopupMenu(activity, anchor);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped, but each copied item keeps its source index i as its
            // order, so with items 0 and 2 visible the popup lists them in the same relative
            // order.
            if (item.isVisible())
                popup.getMenu().add(Menu.NONE, item.getItemId(), i, item.getTitle());
        }
        if (popup.getMenu().size() == 0)
            return;
        // The listener receives the popup's own item, which carries the source item's id and title
        // rather than the source MenuItem object.
        popup.setOnMenuItemClickListener(listener);
        popup.show();
    }
}
