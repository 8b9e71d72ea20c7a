package unnamed;

import android.view.View;

import org.valrito.noorreader.actionbar.StoreActionBar;

/**
 * Click on a button of the store title bar:
 * the bar's command listener, if any, gets the button's id.
 */
public final class StoreActionBarClickListener implements View.OnClickListener {
    public final StoreActionBar bar;

    public StoreActionBarClickListener(StoreActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        CommandListener listener = StoreActionBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(v.getId());
    }
}
