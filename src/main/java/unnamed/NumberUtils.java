package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

/** Marks where a filter occurs in a text, for the comment and page-mark lists. */
public final class NumberUtils {

    /**
     * text with every match of filter given a background of color: letter for letter when quoted,
     * otherwise as BidiClassifier.findMatch compares. An empty filter marks nothing.
     */
    public static Spannable highlightMatches(int color, String text, String filter, boolean quoted) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (StringChecks.isEmpty(filter) || text == null)
            return result;
        int from = 0;
        while (from < text.length()) {
            int start, end;
            if (quoted) {
                start = text.indexOf(filter, from);
                end = start + filter.length();
            } else {
                int[] match = BidiClassifier.findMatch(text, filter, from);
                start = match == null ? -1 : match[0];
                end = match == null ? -1 : match[1];
            }
            if (start < 0 || end <= start)
                break;
            result.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
        return result;
    }

    private NumberUtils() {
    }
}
