package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/** Colours every occurrence of the words of a search query in the texts it is given. */
public class ClickHandler {
    public int highlightColor;
    String[] words = new String[0];

    /** An empty or null query highlights nothing. */
    public void setQuery(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        words = q.isEmpty() ? new String[0] : q.split("\\s+");
    }

    /** A copy of text, spans kept, with the query words coloured (case ignored). */
    public Spanned apply(CharSequence text) {
        SpannableStringBuilder out = new SpannableStringBuilder(text);
        String lower = text.toString().toLowerCase(Locale.ROOT);
        // lower-casing may change the length; then the offsets would not match the text
        if (lower.length() != text.length())
            return out;
        for (String word : words) {
            for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + word.length()))
                out.setSpan(new ForegroundColorSpan(highlightColor), i, i + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }

    public Spanned transform(Spanned text) {
        return apply(text);
    }
}
