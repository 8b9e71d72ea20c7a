package unnamed;

import android.view.View;

import org.valrito.noorreader.actionbar.StoreBottomBar;

/**
 * Click on a button of the store bottom bar:
 * the bar's command listener, if any, gets the button's id.
 */
public final class StoreBottomBarClickListener implements View.OnClickListener {
    public final StoreBottomBar bar;

    public StoreBottomBarClickListener(StoreBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        CommandListener listener = StoreBottomBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(v.getId());
    }
}
