package com.ellavik.main;

import com.ellavik.db.DBStore;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.MicroUi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

import org.bouncycastle.security.SecureRandom;

/**
 * Base class for payment flows.  Provides state persistence in the record
 * store, device-key generation, record reading, base-64 encoding, and the
 * shared confirmation message screen.
 */
abstract class PaymentBase implements CommandListener {

    /** Counter incremented before each payment attempt; persisted in the record store. */
    int step = 0;

    /** Hex device key used to identify this phone. */
    protected String deviceKey = null;

    // -----------------------------------------------------------------------
    // Record management
    // -----------------------------------------------------------------------

    /**
     * Persists the step counter to the record store.  If the store does not
     * hold enough records yet, a new record set is added; otherwise the
     * given record is updated when the step is 1 or 2.
     *
     * @param mode 1-based record index to update; 1 also selects the
     *             three-field layout when adding
     */
    protected final void saveState(int mode) {
        String stepValue;
        DBStore recordStore = new DBStore("mctr");
        String[] records = recordStore.getRecords();

        if (records == null || records.length <= 2) {
            if (mode == 1) {
                // Three fields, step first
                stepValue = String.valueOf(step);
                recordStore.addRecord(new String[]{stepValue, "0", "0"}, true);
            } else {
                // Four fields, step second
                stepValue = String.valueOf(step);
                recordStore.addRecord(new String[]{"0", stepValue, "0", "0"}, true);
            }
        } else if (step > 0 && step < 3) {
            recordStore.updateRecord(mode, String.valueOf(step));
        }
        // If step is 0 or >= 3, no meaningful state to persist.
    }

    /**
     * Increments the internal payment step counter.
     */
    protected final void advanceStep() {
        step++;
    }

    // -----------------------------------------------------------------------
    // Device key
    // -----------------------------------------------------------------------

    /**
     * Returns (and persists) a unique hex device key.  The key is
     * stored in the third record so it is reused across app
     * restarts.
     *
     * @return the device key string
     */
    protected final String getDeviceKey() {
        int randomInt;
        String[] records;
        DBStore recordStore = new DBStore("mctr");

        if (recordStore.dbExists()) {
            records = recordStore.getRecords();
            if (records.length > 2) {
                deviceKey = records[2];
            }
            if (deviceKey.equals("0")) {
                randomInt = generateRandomId();
                if (randomInt < 0) {
                    randomInt = -randomInt;
                }
                deviceKey = Integer.toHexString(randomInt);
                recordStore.updateRecord(3, deviceKey);
            }
        } else {
            randomInt = generateRandomId();
            if (randomInt < 0) {
                randomInt = -randomInt;
            }
            deviceKey = Integer.toHexString(randomInt);
            recordStore.addRecord(new String[]{"0", "0", deviceKey}, true);
        }
        return deviceKey;
    }

    /**
     * Generates a random integer suitable for use as a device identifier.
     * Seeds the SHA1PRNG with the current timestamp and the application id.
     *
     * @return a random int
     */
    private static int generateRandomId() {
        String appId = LmController.getAppId();
        byte[] keyData = appId.getBytes();
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(String.valueOf(new Date().getTime()).getBytes());
            out.write(keyData);
            byte[] seed = out.toByteArray();
            secureRandom.setSeed(seed);
        } catch (Exception ex) {
            // Swallow - return whatever nextInt() returns
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
        return secureRandom.nextInt();
    }

    // -----------------------------------------------------------------------
    // Record reading
    // -----------------------------------------------------------------------

    /**
     * Reads an integer value from the specified record in the record store.
     *
     * @param index 1-based record index
     * @return the parsed integer value, or 0 if the store is empty
     */
    protected static int readRecordInt(int index) {
        String[] records;
        int result = 0;

        DBStore recordStore = new DBStore("mctr");
        records = recordStore.getRecords();
        if (records != null && records.length > 0) {
            result = Integer.parseInt(records[index - 1]);
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // Overridable processing methods
    // -----------------------------------------------------------------------

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void processEmail(String holderName, String email) {
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void processPay(String cardNumber, String cvc,
            String expMonth, String expYear) {
    }

    // -----------------------------------------------------------------------
    // Base-64 encoding
    // -----------------------------------------------------------------------

    /**
     * Custom base-64 encode of a byte array, filling each 6-bit group from
     * the low bits first.
     * Uses a 64-character alphabet: [a-z][A-Z][0-9][+-].
     *
     * @param data the raw bytes to encode
     * @return the encoded string
     */
    protected static String base64Encode(byte[] data) {
        final String CHAR_SET =
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+-";

        int index1;
        int index2;
        int index3;
        StringBuffer encodedOut = new StringBuffer();
        int indexLength = data.length;

        for (int i = 0; i < indexLength; i += 3) {
            int b1 = data[i] & 255;
            int b2 = (i + 1 < indexLength) ? (data[i + 1] & 255) : 0;
            int b3 = (i + 2 < indexLength) ? (data[i + 2] & 255) : 0;

            index1 = ((b1 & 63));
            index2 = ((b1 & 192) >> 6) | ((b2 & 15) << 2);
            index3 = ((b2 & 240) >> 4) | ((b3 & 3) << 4);
            int index4 = ((b3 & 252) >> 2);

            encodedOut.append(CHAR_SET.charAt(index1));
            encodedOut.append(CHAR_SET.charAt(index2));
            if (i + 1 < indexLength) encodedOut.append(CHAR_SET.charAt(index3));
            if (i + 2 < indexLength) encodedOut.append(CHAR_SET.charAt(index4));
        }
        return encodedOut.toString();
    }

    // -----------------------------------------------------------------------
    // Confirmation screen
    // -----------------------------------------------------------------------

    /**
     * Shows the confirmation message form, then clears the stored device key.
     */
    public final void showWaitForm() {
        LmForm waitForm = new LmForm(LmController.getAppName());
        waitForm.append(new LmStringItem(null, I18nSupport.getMessage("300")));
        waitForm.addCommand(new Command(I18nSupport.getMessage("101"), Command.OK, 0));
        waitForm.setCommandListener(this);
        waitForm.setIdString("tymsg");
        MicroUi.show(waitForm);
        // Reset the stored device key so a new one is generated next time
        DBStore recordStore = new DBStore("mctr");
        recordStore.updateRecord(3, "0");
    }
}
