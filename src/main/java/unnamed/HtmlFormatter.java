package unnamed;

import android.text.TextUtils;

/**
 * Turns a plain-text release note into HTML: markup characters escaped, each line a line of its
 * own. A note that already holds tags is taken as HTML and kept.
 */
public final class HtmlFormatter {
    public static String format(String text) {
        if (text == null)
            return "";
        if (text.matches("(?s).*<[a-zA-Z/][^>]*>.*"))
            return text;
        return TextUtils.htmlEncode(text).replace("\r\n", "\n").replace("\n", "<br/>");
    }
}
