package com.ellavik.util;

/**
 * Reads values of any bit width from a byte array, most significant bit first, the mirror of
 * BitEncoder. Reading past the end throws ArrayIndexOutOfBoundsException.
 */
public class BitDecoder {

    private byte[] block;

    private int position;

    public BitDecoder() {
    }

    /**
     * Sets the bytes to read and starts at their first bit.
     */
    public void setBitBlock(byte[] block) {
        this.block = block;
        position = 0;
    }

    /**
     * Reads the next value of the given width (1 to 32 bits); 32 bits give the raw int.
     */
    public int getValue(int bits) {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            int bit = (block[position >> 3] >> (7 - (position & 7))) & 1;
            value = (value << 1) | bit;
            position++;
        }
        return value;
    }

    /**
     * The number of bits not read yet.
     */
    public int getAvailableBitCount() {
        return block.length * 8 - position;
    }
}
