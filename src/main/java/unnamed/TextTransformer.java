package unnamed;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

/**
 * The older lists' name for ClickHandler: it colours the words of a search (its pattern) in the
 * texts of the rows, in the app's highlight colour.
 */
public class TextTransformer extends ClickHandler {

    public TextTransformer() {
        highlightColor = ContextCompat.getColor(ReaderApp.appContext, R.color.highlight_text_color_light);
    }

    /** An empty pattern highlights nothing. */
    public void setPattern(String pattern) {
        setQuery(pattern);
    }

    public CharSequence highlight(CharSequence text) {
        return apply(text);
    }
}
