package unnamed;

import android.view.View;

import org.valrito.noorreader.R;
import org.valrito.noorreader.actionbar.SearchBar;

/**
 * A button of the search bar: close hides the bar; the button's id then goes to the bar's command
 * listener, if any.
 */
public class SearchBarClickListener implements View.OnClickListener {

    private final SearchBar bar;

    public SearchBarClickListener(SearchBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_close)
            bar.hide();
        CommandListener listener = SearchBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(v.getId());
    }
}
