package unnamed;

import android.view.View;

import org.valrito.noorreader.actionbar.LibraryBottomBar;

/**
 * Click on a button of the library bottom bar:
 * the bar's command listener, if any, gets the button's id.
 */
public final class LibraryBottomBarClickListener implements View.OnClickListener {
    public final LibraryBottomBar bar;

    public LibraryBottomBarClickListener(LibraryBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        CommandListener listener = LibraryBottomBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(v.getId());
    }
}
