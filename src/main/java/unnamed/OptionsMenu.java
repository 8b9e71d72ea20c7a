/*
 * Wraps a PopupMenu: show inflates the menu resource afresh at the anchor, removes the ids
 * gathered by hideItems, and sends a clicked item's id to the CommandListener. At most one popup
 * is held; showing again dismisses the previous one first.
 */
package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.HashSet;
import java.util.Set;

/**
 * A menu resource shown as a popup at a view, less the items hidden; the chosen item's id goes to
 * the listener.
 */
public class OptionsMenu implements PopupMenu.OnMenuItemClickListener {

    private final Activity activity;
    private final int menuResId;
    /**
     * Ids stay hidden for every later show, since nothing here removes them from the set; a
     * duplicate id is stored once.
     */
    private final Set<Integer> hidden = new HashSet<>();
    private CommandListener listener;
    private PopupMenu popup;

    public OptionsMenu(Activity activity, int menuResId) {
        this.activity = activity;
        this.menuResId = menuResId;
    }

    public void hideItems(int[] ids) {
        for (int id : ids)
            hidden.add(id);
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Dismissing first keeps a second show from leaving an older popup open.
        dismiss();
        popup = new PopupMenu(activity, anchor);
        popup.getMenuInflater().inflate(menuResId, popup.getMenu());
        for (int id : hidden)
            popup.getMenu().removeItem(id);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null)
            listener.onCommand(item.getItemId());
        // Returning true marks the click handled even when no listener is set.
        return true;
    }
}
