package com.ellavik.conn;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Closes streams and record stores quietly: a null argument is ignored and any exception while
 * closing is swallowed, so the methods can be called from finally blocks.
 */
public class ConnUtility {

    public ConnUtility() {
    }

    public void closeInputStream(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
        }
    }

    public void closeOutputStream(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
    }

    public void closeRecordStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
