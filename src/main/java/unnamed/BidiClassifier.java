package unnamed;

import org.valrito.util.Language;

/**
 * Text direction and Persian text helpers. Directions are -1 (right to left), 1 (left to right)
 * and 0 (neutral, or: take it from the text). Stored offsets count the characters that the
 * reader may drop from the shown text (marks and format characters) as nothing.
 */
public class BidiClassifier {

    private static final char RLE = '\u202B', LRE = '\u202A', PDF = '\u202C', RLM = '\u200F', LRM = '\u200E';

    protected BidiClassifier() {
    }

    public static int getCharDirection(char ch) {
        switch (Character.getDirectionality(ch)) {
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return -1;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The direction of the first strong character, 0 when there is none.
     */
    public static int getDirection(CharSequence text) {
        for (int i = 0; text != null && i < text.length(); i++) {
            int direction = getCharDirection(text.charAt(i));
            if (direction != 0)
                return direction;
        }
        return 0;
    }

    /**
     * Embeds the text in the given direction (0: its own, right to left when it has none), so it
     * keeps its order inside text of the other direction.
     */
    public static String wrap(int direction, String text) {
        if (text == null)
            return null;
        if (direction == 0)
            direction = getDirection(text);
        return (direction == 1 ? LRE : RLE) + text + PDF;
    }

    public static String wrap(String text) {
        return wrap(0, text);
    }

    public static String formatTitle(String text) {
        return wrap(0, normalize(text));
    }

    /**
     * Starts each line with the mark of its own direction, so every paragraph of a page shown
     * in another direction keeps its alignment and order.
     */
    public static String applyBidi(String text, Object options) {
        StringBuilder builder = new StringBuilder(text.length() + 16);
        int lineCount = 0;
        for (String line : text.split("\n", -1)) {
            if (lineCount++ > 0)
                builder.append('\n');
            int direction = getDirection(line);
            if (direction != 0)
                builder.append(direction == 1 ? LRM : RLM);
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * ASCII digits become Arabic-Indic digits when the direction is right to left.
     */
    public static String localizeDigits(int direction, String text) {
        if (text == null || direction != -1)
            return text;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] += 1584;
        return new String(chars);
    }

    public static String localizeDigits(String text, Language language) {
        return localizeDigits(language != null && language.isRtlContext() ? -1 : 1, text);
    }

    public static String applyBidiWithLanguage(String text, Language language) {
        return wrap(language != null && language.isRtlContext() ? -1 : 1, localizeDigits(text, language));
    }

    /**
     * Drops direction marks and format characters (not the zero-width non-joiner), unifies the
     * Arabic forms of yeh and kaf into the Persian ones.
     */
    public static String normalize(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\u064A' || ch == '\u0649')
                ch = '\u06CC';
            else if (ch == '\u0643')
                ch = '\u06A9';
            else if (ch != '\u200C' && Character.getType(ch) == Character.FORMAT)
                continue;
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * Normalized, with runs of white space made one space and the ends trimmed.
     */
    public static String clean(String text) {
        return text == null ? null : normalize(text).replaceAll("\\s+", " ").trim();
    }

    /**
     * The cleaned text cut to its first 200 characters, to name a page mark.
     */
    public static String summarize(String text) {
        String s = clean(text);
        return s == null || s.length() <= 200 ? s : s.substring(0, 200);
    }

    public static int countWords(CharSequence text) {
        String s = text == null ? "" : text.toString().trim();
        return s.isEmpty() ? 0 : s.split("\\s+").length;
    }

    public static int countChars(CharSequence text) {
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++)
            if (!Character.isWhitespace(text.charAt(i)))
                count++;
        return count;
    }

    /**
     * Where query stands in text; unless exact, both are normalized, without diacritics and
     * case-blind first. -1 when not found.
     */
    public static int indexOf(String text, String query, boolean exact) {
        if (text == null || query == null)
            return -1;
        if (exact)
            return text.indexOf(query);
        return searchForm(text).indexOf(searchForm(query));
    }

    /**
     * The first match of query in text at or after from, compared as indexOf does when not exact:
     * {start, end} offsets in text, or null.
     */
    public static int[] findMatch(String text, String query, int from) {
        StringBuilder form = new StringBuilder();
        int[] starts = new int[text.length()];
        for (int i = from; i < text.length(); i++) {
            String ch = searchForm(text.substring(i, i + 1));
            if (!ch.isEmpty()) {
                starts[form.length()] = i;
                form.append(ch);
            }
        }
        String q = searchForm(query);
        int k = q.isEmpty() ? -1 : form.indexOf(q);
        return k < 0 ? null : new int[]{starts[k], starts[k + q.length() - 1] + 1};
    }

    private static String searchForm(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char ch : normalize(text).toCharArray())
            if (!isIgnorable(ch) && ch != '\u0640')
                builder.append(Character.toLowerCase(ch));
        return builder.toString();
    }

    private static boolean isIgnorable(char ch) {
        int type = Character.getType(ch);
        return type == Character.NON_SPACING_MARK || type == Character.FORMAT;
    }

    /**
     * The offset in the shown text of a stored offset: that many counted characters are passed.
     */
    public static int toCharOffset(int storedOffset, String text) {
        int counted = 0, i = 0;
        for (; i < text.length() && counted < storedOffset; i++)
            if (!isIgnorable(text.charAt(i)))
                counted++;
        return i;
    }

    public static int toStoredOffset(int charOffset, String text) {
        int counted = 0;
        for (int i = 0; i < charOffset && i < text.length(); i++)
            if (!isIgnorable(text.charAt(i)))
                counted++;
        return counted;
    }
}
