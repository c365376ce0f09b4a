package com.ellavik.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

/**
 * Inflates zlib-compressed data (the configuration sections and the licence blobs from the
 * servers).
 */
public class DataDecompress {

    /**
     * Returns the inflated bytes, or null when the input is not complete zlib data.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
