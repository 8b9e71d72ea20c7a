package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/** When a card's menu closes, its menu button is shown unselected again. */
public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final View anchor;

    public MenuDismissListener(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void onDismiss() {
        anchor.setSelected(false);
    }
}
