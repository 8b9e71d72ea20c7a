/*
 * Returns a StringBuilder holding first then second; call toString for the text.
 */
package unnamed;

public final class StringConcat {
    public static StringBuilder concat(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
