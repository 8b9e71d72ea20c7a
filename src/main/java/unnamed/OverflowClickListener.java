/*
 * Click listener that reports a fixed menu item, built once from presenter fields a and i, to the
 * presenter's window callback l.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class OverflowClickListener implements View.OnClickListener {

    public final androidx.appcompat.widget.f presenter;

    public final MenuItemImpl menuItem;

    public OverflowClickListener(final androidx.appcompat.widget.f presenter) {
        this.presenter = presenter;

        this.menuItem = new MenuItemImpl(
                presenter.a.getContext(),
                presenter.i);
    }

    @Override
    public final void onClick(final View view) {

        final androidx.appcompat.widget.f presenter = this.presenter;
        final Window.Callback mWindowCallback = presenter.l;
        // Returns when l is null or flag m is false; otherwise the item is sent with feature id 0,
        // which is Window.FEATURE_OPTIONS_PANEL.
        if (mWindowCallback == null || !presenter.m) {
            return;
        }

        mWindowCallback.onMenuItemSelected(0, this.menuItem);

    }
}
