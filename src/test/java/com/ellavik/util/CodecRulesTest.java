/*
 * Checks util classes against known values: BitEncoder output read back by BitDecoder,
 * DataDecompress on whole, cut and uncompressed input, and DateFormatter's date, IST and day-count
 * results. The default zone is set to GMT before the date checks so the expected strings do not
 * depend on the machine.
 */
package com.ellavik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.TimeZone;
import java.util.zip.Deflater;

import org.junit.Test;

/** Rules: the bit codec, the decompressor and the date formats. */
public class CodecRulesTest {

    @Test
    public void bitEncoderPacksLowBitsMsbFirstAndBitDecoderReadsThemBack() {
        BitEncoder e = new BitEncoder();
        e.addValue(7, 3);
        e.addValue(15, 10);
        e.addValue(-1, 4); // only the low bits
        e.addLongValue(0x123456789AL, 40);
        e.addValue(0xCAFEBABE, 32);
        e.addValue(1, 1);
        byte[] b = e.toByteArray();
        // Bit widths add up to 3+10+4+40+32+1 = 90, so 12 bytes hold 96 bits; the 6 padding bits
        // are those counted as available below.
        assertEquals(12, b.length); // 90 bits, zero padded
        assertEquals((byte) 0xE0, b[0]); // 111 00000
        assertEquals((byte) 0x7F, b[1]); // 01111 111

        BitDecoder d = new BitDecoder();
        d.setBitBlock(b);
        assertEquals(7, d.getValue(3));
        assertEquals(15, d.getValue(10));
        // The -1 written in 4 bits reads back as 15.
        assertEquals(15, d.getValue(4));
        // The 40-bit value is read as 8 then 32 bits, 0x12 and 0x3456789A, since getValue returns
        // an int.
        assertEquals(0x12, d.getValue(8));
        assertEquals(0x3456789A, d.getValue(32));
        // 0xCAFEBABE is negative as an int and still comes back equal over all 32 bits.
        assertEquals(0xCAFEBABE, d.getValue(32));
        assertEquals(1, d.getValue(1));
        assertEquals(6, d.getAvailableBitCount());
        d.getValue(6);
        try {
            d.getValue(1);
            fail("read past the end");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void dataDecompressInflatesZlibAndGivesNullForAnythingElse() {
        byte[] plain = "<lmcfg><file_ver>2</file_ver></lmcfg>".getBytes();
        Deflater z = new Deflater();
        z.setInput(plain);
        z.finish();
        byte[] packed = new byte[200];
        // deflate returns the count of bytes written, and 200 bytes is room enough for this short
        // text.
        int n = z.deflate(packed);
        byte[] whole = new byte[n];
        System.arraycopy(packed, 0, whole, 0, n);
        assertArrayEquals(plain, DataDecompress.decompress(whole));
        // Dropping the last 6 bytes removes the 4-byte Adler-32 trailer of the zlib stream and
        // cuts into its data.
        byte[] cut = new byte[n - 6];
        System.arraycopy(packed, 0, cut, 0, cut.length);
        assertNull(DataDecompress.decompress(cut));
        // Plain text has no zlib header and gives null as well.
        assertNull(DataDecompress.decompress(plain));
    }

    @Test
    public void datesFormatAsDayMonthYearIstAddsFiveAndAHalfHoursDaysAreWhole() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        long t = 1700000000000L; // 14/11/2023 22:13:20 GMT
        assertEquals("14/11/2023", new DateFormatter().formatDate(t));
        // 22:13 GMT plus 5 hours 30 gives 03:43 on the next day.
        assertEquals("15/11/2023 03:43", new DateFormatter().formatToIST(t));
        // Two days plus 86399999 ms is one millisecond short of three days, and it counts as 2:
        // partial days are dropped.
        assertEquals(2, DateFormatter.calculateDays(t + 2 * 86400000L + 86399999L, t));
    }
}
