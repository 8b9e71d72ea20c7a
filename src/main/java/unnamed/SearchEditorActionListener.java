package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.actionbar.SearchBar;

/**
 * The search bar's search on the keyboard's action: the text becomes the bar's search string, and
 * the bar's command listener hears it as the text field's id.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final SearchBar bar;

    public SearchEditorActionListener(SearchBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        SearchBar.setSearchString(bar, v.getText().toString());
        CommandListener listener = SearchBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(R.id.search_text_view);
        return true;
    }
}
