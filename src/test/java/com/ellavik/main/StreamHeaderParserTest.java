/*
 * Builds update-server answers bit by bit and checks what StreamHeaderParser reads from them.
 * header writes the fixed part, entry appends one table entry, and parse pads the bits to whole
 * bytes and runs the parser, so calls go header, entries, optional 16-bit native id, then parse.
 * Skipped fields are filled with ones, so a read shifted by even one bit turns up in the flags.
 * The second test gives table sizes no body can hold and expects IllegalArgumentException.
 */
package com.ellavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The update server's answer as StreamHeaderParser reads it. The bodies are written here, bit by
 * bit, most significant bit first, independently of the program's BitEncoder.
 */
public class StreamHeaderParserTest {

    /**
     * Bits as '0' and '1' characters in writing order; header clears it, so each body starts
     * empty.
     */
    private final StringBuffer bits = new StringBuffer();

    /**
     * Appends the low width bits of value, highest first: put(5, 4) gives 0101 and put(-1, n)
     * gives n ones.
     */
    private void put(long value, int width) {
        for (int i = width - 1; i >= 0; i--)
            bits.append((value >>> i & 1) == 1 ? '1' : '0');
    }

    /**
     * Characters are written as 8 bits each, so names and data must be single-byte text; the 96
     * ones stand for bits the parser skips.
     */
    private void entry(String name, int checksum, String data) {
        put(data.length(), 32);
        put(name.length(), 8);
        for (int i = 0; i < name.length(); i++)
            put(name.charAt(i), 8);
        put(1, 8); // header of one byte
        put(0xAB, 8);
        put(checksum, 32);
        put(-1, 96);
        for (int i = 0; i < data.length(); i++)
            put(data.charAt(i), 8);
    }

    /** The fixed header: skipped fields all ones, flags given as 13 bits in reading order. */
    private void header(String flags, int tableCount, int first, int second, int third) {
        bits.setLength(0);
        put(-1, 43);
        bits.append(flags.substring(0, 4)); // black, tampered, timeTamper, nativeApp
        put(-1, 8);
        // The fixed ones between flags are skipped bits; a misaligned read would put a one into a
        // flag expected to be zero.
        bits.append(flags.charAt(4)).append('1').append(flags.charAt(5)).append('1'); // syncReq, drm
        bits.append(flags.substring(6, 8)).append("11").append(flags.charAt(8)); // drmOnly, appUpdReq, forceReplenish
        put(-1, 32);
        put(tableCount, 32);
        put(first, 32);
        put(second, 32);
        put(third, 32);
        put(-1, 64);
    }

    private StreamHeaderParser parse() {
        // Pads with zeros to a byte boundary, e.g. a 1-bit tail gets 7 zeros, since the parser
        // takes a byte array.
        while (bits.length() % 8 != 0)
            bits.append('0');
        byte[] body = new byte[bits.length() / 8];
        // parseInt gives 0 to 255; the byte cast wraps 128 to 255 to negatives with the same bit
        // pattern.
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
        StreamHeaderParser parser = new StreamHeaderParser();
        parser.parse(body);
        return parser;
    }

    private static String flags(StreamHeaderParser p) {
        return p.black + " " + p.tampered + " " + p.timeTamper + " " + p.nativeApp + " " + p.syncReq + " "
                + p.drm + " " + p.drmOnly + " " + p.appUpdReq + " " + p.forceReplenish;
    }

    @Test
    public void flagsTablesAndNativeIdAreReadWhereTheServerWritesThem() {
        header("101001010", 1, 1, 1, 0);
        entry("first", 1, "x");
        entry("lmcfg", 2, "CFG");
        entry("ro", 7, "RO");
        put(0x1234, 16);
        StreamHeaderParser p = parse();
        assertEquals("1 0 1 0 0 1 0 1 0", flags(p));
        assertEquals("CFG", new String(p.appConfigTable[0].getData()));
        assertEquals(7, p.fileTable[0].getChecksum());
        assertEquals("RO", new String(p.fileTable[0].getData()));
        assertEquals(0x1234, p.nativeId);

        // This flag string is the exact complement of the first, so each flag is seen both set and
        // cleared.
        header("010110101", 0, 0, 0, 0);
        p = parse();
        assertEquals("0 1 0 1 1 0 1 0 1", flags(p));
        // No native id bits follow the header here, yet the id reads 0; the sum is 0 only if both
        // tables are empty and the id is 0.
        assertEquals(0, p.fileTable.length + p.appConfigTable.length + p.nativeId);
    }

    @Test
    public void tableSizesBeyondTheBodyAreRejected() {
        // Each row is table count and three sizes: a count far beyond the body, a size of -1 (32
        // ones), and two maximum int sizes whose sum would overflow an int.
        int[][] sizes = { { 1000, 0, 0, 0 }, { 0, -1, 0, 0 }, { 0, 0, 0x7fffffff, 0x7fffffff } };
        for (int i = 0; i < sizes.length; i++) {
            header("000000000", sizes[i][0], sizes[i][1], sizes[i][2], sizes[i][3]);
            try {
                parse();
                fail("sizes " + i + " accepted");
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
