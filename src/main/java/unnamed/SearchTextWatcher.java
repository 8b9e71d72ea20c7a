package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import org.valrito.noorreader.R;
import org.valrito.noorreader.actionbar.SearchBar;

/**
 * The search bar's instant search: each change of the text becomes the bar's search string, and
 * the bar's command listener hears it as the text field's id.
 */
public class SearchTextWatcher implements TextWatcher {

    private final SearchBar bar;

    public SearchTextWatcher(SearchBar bar) {
        this.bar = bar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        SearchBar.setSearchString(bar, s.toString());
        CommandListener listener = SearchBar.getCommandListener(bar);
        if (listener != null)
            listener.onCommand(R.id.search_text_view);
    }
}
