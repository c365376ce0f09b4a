package com.ellavik.conf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Text that may be null in the config's record streams: a presence flag, then the UTF text when
 * it is not null.
 */
final class StreamText {

    private StreamText() {
    }

    static void write(DataOutputStream dos, String value) throws IOException {
        dos.writeBoolean(value != null);
        if (value != null) {
            dos.writeUTF(value);
        }
    }

    static String read(DataInputStream dis) throws IOException {
        return dis.readBoolean() ? dis.readUTF() : null;
    }
}
