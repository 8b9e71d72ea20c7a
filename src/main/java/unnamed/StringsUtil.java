/*
 * Returns what follows the last '.' in a string, or the whole string when it has none: "a.b.txt"
 * gives "txt" and "a." gives "".
 */
package unnamed;

public class StringsUtil extends zr1 {
    public static String substringAfterLast(String str) {
        di0.e(str, "<this>");
        di0.e(str, "missingDelimiterValue");
        // Searching from the last index covers the whole string; an empty string gives -1 and
        // comes back unchanged.
        int lIndexOf = str.lastIndexOf('.', str.length() - 1);
        if (lIndexOf == -1) {
            return str;
        }
        String substring = str.substring(lIndexOf + 1, str.length());
        di0.d(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        return substring;
    }
}
