/*
 * Builds a 256-entry table, once in a static initializer, that maps each byte of an 8-bit
 * single-byte encoding to a char. Callers index the table with an unsigned byte value.
 */
package unnamed;

public final class Hebrew8BitCharMap {
    public static final char[] charTable = new char[256];

    static {
        // The low half maps to itself, so byte 65 gives char 65.
        for (int i = 0; i < 128; i++) {
            charTable[i] = (char) i;
        }
        // Every high byte first gets 65533 as a fallback, and the assignments below override it.
        // Bytes never overridden keep the fallback: 161, 191 to 222, and 251 to 255.
        for (int i = 128; i < 256; i++) {
            charTable[i] = (char) 65533;
        }
        charTable[160] = 160;
        // Bytes 162 to 169 keep their own code, while 161 is skipped.
        for (int i = 162; i < 170; i++) {
            charTable[i] = (char) i;
        }
        // In the range 170 to 190, only 170, 175 and 186 map to other values; the rest map to
        // themselves.
        charTable[170] = 215;
        charTable[171] = 171;
        charTable[172] = 172;
        charTable[173] = 173;
        charTable[174] = 174;
        charTable[175] = 8254;
        charTable[176] = 176;
        charTable[177] = 177;
        charTable[178] = 178;
        charTable[179] = 179;
        charTable[180] = 180;
        charTable[181] = 181;
        charTable[182] = 182;
        charTable[183] = 183;
        charTable[184] = 184;
        charTable[185] = 185;
        charTable[186] = 247;
        charTable[187] = 187;
        charTable[188] = 188;
        charTable[189] = 189;
        charTable[190] = 190;
        charTable[223] = 8215;
        // Bytes 224 to 250 form one contiguous run where byte b gives b + 1264, so 224 gives 1488
        // and 250 gives 1514.
        charTable[224] = 1488;
        charTable[225] = 1489;
        charTable[226] = 1490;
        charTable[227] = 1491;
        charTable[228] = 1492;
        charTable[229] = 1493;
        charTable[230] = 1494;
        charTable[231] = 1495;
        charTable[232] = 1496;
        charTable[233] = 1497;
        charTable[234] = 1498;
        charTable[235] = 1499;
        charTable[236] = 1500;
        charTable[237] = 1501;
        charTable[238] = 1502;
        charTable[239] = 1503;
        charTable[240] = 1504;
        charTable[241] = 1505;
        charTable[242] = 1506;
        charTable[243] = 1507;
        charTable[244] = 1508;
        charTable[245] = 1509;
        charTable[246] = 1510;
        charTable[247] = 1511;
        charTable[248] = 1512;
        charTable[249] = 1513;
        charTable[250] = 1514;
    }
}
