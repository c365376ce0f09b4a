package com.ellavik.main;

import com.ellavik.conf.LicenseType;
import com.ellavik.db.DBStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Keeps the progress of an SMS payment in RMS so it survives a restart: SMS sent so far, SMS
 * total, the licence type (serialized, Base64), the request id (hex time) and the SMS port.
 */
final class SmsProgressStore {

    static final String STORE_NAME = "lmsp";

    /**
     * Replaces the stored progress with the given values.
     */
    static void saveProgress(int sent, int total, LicenseType licenseType, String requestId, int port) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            licenseType.toDataStream(dos);
            dos.flush();
            String[] records = new String[5];
            records[0] = String.valueOf(sent);
            records[1] = String.valueOf(total);
            records[2] = new String(Base64.encode(baos.toByteArray()));
            records[3] = requestId;
            records[4] = String.valueOf(port);
            DBStore store = new DBStore(STORE_NAME);
            store.removeDBStore();
            store.addRecord(records, true);
        } catch (IOException e) {
        }
    }

    /**
     * Stores the number of SMS sent so far.
     */
    static void updateProgress(int sent) {
        new DBStore(STORE_NAME).updateRecord(1, String.valueOf(sent));
    }

    /**
     * Marks every SMS as sent: the sent count becomes the total.
     */
    static void finishProgress() {
        DBStore store = new DBStore(STORE_NAME);
        String[] records = store.getRecords();
        if (records != null && records.length > 1) {
            store.updateRecord(1, records[1]);
        }
    }

    /**
     * Returns {sent, total, LicenseType, requestId, port}, the numbers as Strings, or null when
     * nothing is stored.
     */
    static Object[] readProgress() {
        String[] records = new DBStore(STORE_NAME).getRecords();
        if (records == null || records.length < 5) {
            return null;
        }
        Object[] data = new Object[5];
        try {
            byte[] lt = Base64.decode(records[2]);
            data[2] = LicenseType.fromDataStream(new DataInputStream(new ByteArrayInputStream(lt)));
        } catch (IOException e) {
            return null;
        }
        data[0] = records[0];
        data[1] = records[1];
        data[3] = records[3];
        data[4] = records[4];
        return data;
    }

    /**
     * Deletes the stored progress.
     */
    static void clearProgress() {
        new DBStore(STORE_NAME).removeDBStore();
    }
}
