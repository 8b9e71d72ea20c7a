/*
 * A scanner-style character stream keeps input text in a fixed char buffer and uses position
 * fields to mark the current token. Static initializers expand compact encoded strings into lookup
 * tables when the class loads. The constructor only stores the reader. Token methods work on the
 * span from tokenStart to bufferPos: unread steps back inside it, getImage copies it, and
 * createToken wraps a value with a kind.
 */
package unnamed;

import java.io.Reader;
import java.io.StringReader;

public final class TokenCharStream extends CharStreamBase implements CharStream {
    public static final int[] stateOffsets = {0, 0};
    /**
     * Fixed 16384-char buffer; the current token's text lies between tokenStart and bufferPos.
     */
    public char buffer[] = new char[16384];
    public int tokenKind;
    public boolean eofReached;
    public int lineNumber = 1;
    public boolean skipping;
    public int markPosition = -1;
    public int bufferPos;
    public int bufferEnd;
    public int tokenStart;
    public int tokenLength;
    public int currentLine;
    public Reader reader;
    public TokenBuffer buffer2;
    public LabelledCount factory;
    public int nestingLevel;

    public static final char[] charTable;

    // Tables are stored run-length encoded as (count, value) character pairs.
    static {
        char[] table = new char[65536];
        int in = 0;
        int out = 0;
        while (in < 138) {
            int count = ""
                    .charAt(in++);
            char value = ""
                    .charAt(in++);
            // The do-while writes the value at least once, so a count of 0 still produces one
            // entry (count drops to -1, then the loop exits).
            do {
                table[out++] = value;
                count--;
            } while (count > 0);
        }
        charTable = table;
    }

    public static final int[] codeTable;

    static {
        int[] table = new int[618];
        int in = 0;
        int out = 0;
        while (in < 490) {
            int count = ""
                    .charAt(in++);
            char value = ""
                    .charAt(in++);
            do {
                table[out++] = value;
                count--;
            } while (count > 0);
        }
        codeTable = table;
    }

    public static final int[] packedTable;

    // Each entry is built from two characters: high 16 bits, then low 16 bits.
    static {
        int[] table = new int[618];
        int out = 0;
        // Steps two chars at a time over 1236 chars, giving 618 ints; for example, chars 0x0001
        // and 0x0002 combine to 0x00010002 (65538).
        for (int in = 0; in < 1236; in += 2) {
            table[out] = ""
                    .charAt(in) << 16
                    | ""
                    .charAt(in + 1);
            out++;
        }
        packedTable = table;
    }

    public static final int[] stateTable;

    static {
        int[] table = new int[25004];
        int in = 0;
        int out = 0;
        while (in < 11214) {
            int count = ""
                    .charAt(in++);
            // One is subtracted from each stored char, so stored 0 becomes -1 and entries range
            // from -1 to 65534.
            int value = ""
                    .charAt(in++) - 1;
            do {
                table[out++] = value;
                count--;
            } while (count > 0);
        }
        stateTable = table;
    }

    public static final String errorMessages[] = {
          "", "", ""
    };

    public static final int classTable[];

    static {
        int[] table = new int[618];
        int in = 0;
        int out = 0;
        while (in < 442) {
            int count = ""
                    .charAt(in++);
            char value = ""
                    .charAt(in++);
            do {
                table[out++] = value;
                count--;
            } while (count > 0);
        }
        classTable = table;
    }

    /**
     * Other fields keep their initializers, such as lineNumber 1 and markPosition -1.
     */
    public TokenCharStream(StringReader reader) {
        this.reader = reader;
    }

    public static ParseToken createToken(int kind, Object o) {
        // Both position arguments are -1.
        return new ParseToken(o, kind, -1, -1);
    }

    public final void unread() {
        // Stepping back is allowed only inside the current token; with tokenStart 5 and bufferPos
        // 7, bufferPos becomes 6, but at 5 it throws.
        if(1 <= (bufferPos - tokenStart)) {
            --bufferPos;
            return;
        }
        String message;
        try {
            // Uses entry 2, falling back to entry 0 if the index is out of range.
            message = errorMessages[2];
        }
        catch(ArrayIndexOutOfBoundsException e) {
            message = errorMessages[0];
        }
        throw new Error(message);
    }

    public final int getTokenEnd() {
        // Returns the line counter, not a buffer offset.
        return currentLine;
    }

    public final String getImage() {
        // Copies bufferPos - tokenStart chars into a new String, which is empty when the two are
        // equal.
        return new String(buffer, tokenStart, bufferPos - tokenStart);
    }
}
