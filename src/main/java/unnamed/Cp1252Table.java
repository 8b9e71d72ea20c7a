/*
 * Builds a 256-entry char lookup table in which each index maps to itself, except for eight
 * overridden positions.
 */
package unnamed;

public final class Cp1252Table {
    /**
     * Indices must be 0 to 255. Anything outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static final char[] cp1252Chars = new char[256];

    static {

        // Identity fill first, so any index not overridden below returns itself. For example, 65
        // gives char 65.
        for(int index = 0; index < 256; ++index) {
            cp1252Chars[index] = (char)index;
        }

        // Positions that differ from the identity mapping
        cp1252Chars[164] = 8364;
        cp1252Chars[166] = 352;
        cp1252Chars[168] = 353;
        cp1252Chars[180] = 381;
        cp1252Chars[184] = 382;
        cp1252Chars[188] = 338;
        cp1252Chars[189] = 339;
        cp1252Chars[190] = 376;
    }
}
