package unnamed;

/**
 * Writes every character beyond ASCII of a page as a numeric character reference, so the page
 * reads the same whatever charset the WebView takes it in.
 */
public final class HtmlEncoder {
    public static String encode(String html) {
        StringBuilder out = new StringBuilder(html.length() + 64);
        for (int i = 0; i < html.length(); ) {
            int c = html.codePointAt(i);
            if (c < 128)
                out.append((char) c);
            else
                out.append("&#").append(c).append(';');
            i += Character.charCount(c);
        }
        return out.toString();
    }
}
