/*
 * Tests single bits of a byte.
 */
package unnamed;

public final class BitUtils {

    public static boolean isBitSet(byte b, int bit) {
        // Bit 0 is the lowest; for b = 5 (binary 101), bits 0 and 2 are set and bit 1 is not.
        return ((b & (1L << bit)) != 0);
    }
}
