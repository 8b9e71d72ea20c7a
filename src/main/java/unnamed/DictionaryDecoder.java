/*
 * Decompresses LZW-coded data whose code table starts with the entries of a coding dictionary.
 * Each input char is a code. Each code after the first appends its table entry to the output and
 * adds the previous string plus that entry's first char as the next table entry.
 */
package unnamed;

import org.valrito.coding;
import org.valrito.nbk.utils.Decoder;

public final class DictionaryDecoder implements Decoder {

    public final coding dictionary;

    public DictionaryDecoder (final coding dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public String decode (final byte[] data) {
        coding dictionary = this.dictionary;

        // Calling getClass throws NullPointerException at once when no dictionary was given.
        dictionary.getClass();
        // The bytes are turned into chars with the platform default charset.
        final char[] compressed = new String(data).toCharArray();
        int currentSize = dictionary.length;
        // Each code after the first adds exactly one entry, so this size leaves ample room.
        final String[] table = new String[compressed.length * 10 + currentSize];
        System.arraycopy(dictionary.chars, 0, table, 0, currentSize);
        currentSize = dictionary.length;

        // Empty data throws ArrayIndexOutOfBoundsException here.
        char c = compressed[0];
        String w = ""+table[c];

        StringBuilder result = new StringBuilder(w);
        String entry;
        for (int i = 1; i < compressed.length; i++) {
            c = compressed[i];
            if (currentSize > c) {
                entry = table[c];
            } else if (c == currentSize) {
                entry = w + w.charAt(0);
            } else {
                // Any code beyond the next free slot cannot be valid.
                throw new IllegalArgumentException();
            }
            result.append(entry);

            table[currentSize++] = w + entry.charAt(0);
            w = entry;
        }
        return result.toString();
    }
}
