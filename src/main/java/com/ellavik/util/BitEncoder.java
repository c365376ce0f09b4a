package com.ellavik.util;

/**
 * Packs values of any bit width into a byte array, most significant bit first: the first value
 * goes into the high bits of byte 0. The last byte is padded with zero bits.
 */
public class BitEncoder {

    private byte[] buffer = new byte[16];

    private int bitCount;

    public BitEncoder() {
    }

    /**
     * Appends the low bits of value, the highest of them first.
     */
    public void addValue(int value, int bits) {
        addLongValue(value, bits);
    }

    /**
     * Appends the low bits of value, the highest of them first.
     */
    public void addLongValue(long value, int bits) {
        for (int i = bits - 1; i >= 0; i--) {
            if (bitCount >> 3 >= buffer.length) {
                byte[] larger = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, larger, 0, buffer.length);
                buffer = larger;
            }
            if (((value >>> i) & 1) != 0) {
                buffer[bitCount >> 3] |= (byte) (0x80 >>> (bitCount & 7));
            }
            bitCount++;
        }
    }

    /**
     * Returns the bits added so far, in as many bytes as they need.
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[(bitCount + 7) >> 3];
        System.arraycopy(buffer, 0, bytes, 0, bytes.length);
        return bytes;
    }
}
