package unnamed;

import android.view.View;

import org.valrito.noorreader.actionbar.LibraryActionBar;

/**
 * Click on a button of the library title bar:
 * the bar's command listener, if any, gets the button's id.
 */
public final class LibraryActionBarClickListener implements View.OnClickListener {
    public final LibraryActionBar bar;

    public LibraryActionBarClickListener(LibraryActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        CommandListener listener = LibraryActionBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(v.getId());
    }
}
