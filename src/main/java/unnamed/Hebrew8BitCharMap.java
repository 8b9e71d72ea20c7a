package unnamed;

/**
 * Maps byte values 0–255 to chars. Index with (b & 0xFF), since a signed byte goes negative.
 */
public final class Hebrew8BitCharMap {
    public static final char[] charTable = new char[256];

    static {
        // Bytes 0–127 map to themselves.
        for (int i = 0; i < 128; i++) {
            charTable[i] = (char) i;
        }
        // High bytes default to 65533 unless overridden below.
        for (int i2 = 128; i2 < 256; i2++) {
            charTable[i2] = (char) 65533;
        }
        // The overrides must follow the default fill, or it would overwrite them.
        char[] cArr = charTable;
        cArr[160] = 160;
        for (int i3 = 162; i3 < 170; i3++) {
            cArr[i3] = (char) i3;
        }
        cArr[170] = 215;
        cArr[171] = 171;
        cArr[172] = 172;
        cArr[173] = 173;
        cArr[174] = 174;
        cArr[175] = 8254;
        cArr[176] = 176;
        cArr[177] = 177;
        cArr[178] = 178;
        cArr[179] = 179;
        cArr[180] = 180;
        cArr[181] = 181;
        cArr[182] = 182;
        cArr[183] = 183;
        cArr[184] = 184;
        cArr[185] = 185;
        cArr[186] = 247;
        cArr[187] = 187;
        cArr[188] = 188;
        cArr[189] = 189;
        cArr[190] = 190;
        cArr[223] = 8215;
        cArr[224] = 1488;
        cArr[225] = 1489;
        cArr[226] = 1490;
        cArr[227] = 1491;
        cArr[228] = 1492;
        cArr[229] = 1493;
        cArr[230] = 1494;
        cArr[231] = 1495;
        cArr[232] = 1496;
        cArr[233] = 1497;
        cArr[234] = 1498;
        cArr[235] = 1499;
        cArr[236] = 1500;
        cArr[237] = 1501;
        cArr[238] = 1502;
        cArr[239] = 1503;
        cArr[240] = 1504;
        cArr[241] = 1505;
        cArr[242] = 1506;
        cArr[243] = 1507;
        cArr[244] = 1508;
        cArr[245] = 1509;
        cArr[246] = 1510;
        cArr[247] = 1511;
        cArr[248] = 1512;
        cArr[249] = 1513;
        cArr[250] = 1514;
    }
}
