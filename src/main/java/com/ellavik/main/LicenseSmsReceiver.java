/*
 * Waits on an SMS port for one license message, decodes its bit-packed payload, passes the rights
 * fields to the DRM verifier, then starts or destroys the license manager MIDlet. A single shared
 * instance holds the port, the remaining message count, the expected code and the flags.
 * restoreState reloads these from the "lmpr" record store and startWith sets them directly; both
 * then call run, on a worker thread or inline when restoreState is silent. run opens the port,
 * blocks in receive, turns a text or binary message into bytes and hands them to handleMessage.
 * handleMessage uses a fixed layout when useDrm is false and decodeFields when it is true, then
 * decrements the remaining count and either saves it or releases the port.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.db.DBStore;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.PsmsUi;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.BitDecoder;
import com.ellavik.util.DateFormatter;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Receives the license SMS on the registered port and applies the rights
 * object it carries.
 */
final class LicenseSmsReceiver implements Runnable, MessageListener {

    /**
     * Static, so it is shared by every instance; run assigns it before receiving and nulls it
     * again in its finally block.
     */
    private static MessageConnection smsConnection = null;
    /**
     * Holds the last text payload; only text messages assign it, while binary messages leave the
     * previous value.
     */
    private String payloadText = "";
    /**
     * Record 1 of the store; run does nothing while this is zero or negative.
     */
    private int port = 0;
    private boolean silent = false;
    private Thread worker;
    /**
     * Lazily created singleton returned by getInstance.
     */
    private static LicenseSmsReceiver instance = null;
    /**
     * Name of the record store; records are numbered from 1, so record n is strArr[n - 1] in
     * restoreState.
     */
    public static String storeName = "lmpr";
    /**
     * Record 3; compared with the first SmsProgressStore entry, and a mismatch skips decoding
     * entirely.
     */
    private int ownCode;
    /**
     * Record 2; the number of messages still expected, decremented once per handled message.
     */
    private int remaining;
    /**
     * Record 4; while true, handleMessage decodes nothing unless the verifier no longer reports
     * license info.
     */
    private boolean licenseValid = false;
    /**
     * Fields decoded from the last payload; the element order differs between the DRM and non-DRM
     * layouts.
     */
    private Vector parsedFields = null;
    /**
     * Record 5; selects decodeFields and the alert-showing DRM path in handleMessage.
     */
    private boolean useDrm = false;
    /**
     * Record 6, present only when useDrm is set; shown in the success alert for outcome 0.
     */
    private String displayName;

    /**
     * Later calls reuse the existing instance and only overwrite silent, so port, counts and flags
     * from earlier setup are kept.
     */
    public static LicenseSmsReceiver getInstance(boolean silent) {
        if (instance == null) {
            instance = new LicenseSmsReceiver(silent);
        } else {
            instance.silent = silent;
        }
        return instance;
    }

    private LicenseSmsReceiver(boolean silent) {
        this.silent = silent;
    }

    /**
     * Expects the records in this order: port, remaining, ownCode, license flag, DRM flag, then
     * display name and price when DRM is on, or just price otherwise. A parse error or a short
     * array is swallowed by the catch below, which leaves the fields partly set and starts no
     * receive.
     */
    public final void restoreState() {
        try {
            //According to the record ids mentioned in the Db.
            DBStore mStore = new DBStore(storeName);
            String[] strArr;
            // A null or empty store restores nothing and starts no receive.
            if ((strArr = mStore.getRecords()) != null && strArr.length > 0) {
                port = Integer.parseInt(strArr[0]);
                remaining = Integer.parseInt(strArr[1]);
                ownCode = Integer.parseInt(strArr[2]);
                // Any stored value other than exactly "false" counts as true, so "False" or ""
                // both give true.
                licenseValid = !strArr[3].equals("false");
                useDrm = !strArr[4].equals("false");
                if (useDrm) {
                    displayName = strArr[5];
                    int price = Integer.parseInt(strArr[6]);
                } else {
                    int price = Integer.parseInt(strArr[5]);
                }
                // In silent mode run executes on the calling thread, so this call blocks until a
                // message arrives on the port.
                if (silent) {
                    this.run();
                } else {
                    worker = new Thread(this);
                    worker.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * licenseValid is reset so the next message is decoded even if an earlier one succeeded; these
     * values are not written to the store here.
     */
    public final void startWith(int port, int remaining, int ownCode,
            boolean useDrm, String appName) {
        this.port = port;
        this.remaining = remaining;
        this.ownCode = ownCode;
        this.licenseValid = false;
        this.useDrm = useDrm;
        this.displayName = appName;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * worker is never set back to null in this class, so this callback starts a thread only if no
     * worker was ever created.
     */
    public final void notifyIncomingMessage(MessageConnection mc) {
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Receives exactly one message per call and then closes the connection. On success it always
     * calls _startApp. On failure a silent receiver calls _destroyApp and an interactive one calls
     * _startApp. Any exception, including one thrown from handleMessage, skips both calls.
     */
    public final void run() {
        if (port > 0) {
            try {
                Message message = null;
                smsConnection = (MessageConnection) Connector
                        .open("sms://:" + port);
                if ((message = smsConnection.receive()) != null) {
                    boolean success = false;
                    byte[] buffer = null;
                    // The text is turned into bytes with the platform default encoding before
                    // decoding.
                    if (message instanceof TextMessage) {
                        payloadText = ((TextMessage) message).getPayloadText();
                        buffer = payloadText.getBytes();
                    } else {
                        // Any message that is not text is treated as binary; another type throws
                        // ClassCastException, which the catch below absorbs.
                        buffer = ((BinaryMessage) message).getPayloadData();
                    }
                    // An empty payload skips handleMessage, so remaining is not decremented and
                    // the failure branch runs.
                    if (buffer != null && buffer.length > 0) {
                        success = handleMessage(buffer);
                    }
                    if (success) {
                        if (silent) {
                            // Call Start App of License Manager.
                            // Start App of License Manager with License.
                            ((LicenseManagerIntf) MicroUi.lmMidlet)
                                    ._startApp();
                        } else {
                            // Call Start App of License Manager.
                            // Start App of License Manager with License.
                            ((LicenseManagerIntf) MicroUi.lmMidlet)
                                    ._startApp();
                        }
                    } else {
                        // Only a silent receiver ends the MIDlet on failure; an interactive one
                        // starts it without a license.
                        if (silent) {
                            // Call Destroy App of License Manager.
                            ((LicenseManagerIntf) MicroUi.lmMidlet)
                                    ._destroyApp();
                        } else {
                            // Call Start App of License Manager.
                            // Start App of License Manager with No License.
                            ((LicenseManagerIntf) MicroUi.lmMidlet)
                                    ._startApp();
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing.
            } finally {
                // Closing in finally frees the port even when receive or decoding throws.
                try {
                    if (smsConnection != null) {
                        smsConnection.close();
                        smsConnection = null;
                    }
                } catch (Exception ex) {

                }
            }
        }

    }

    /**
     * Decodes and applies the license payload and returns true only when the verifier accepts the
     * rights object. No decoding happens if a license is already valid or the first progress record
     * differs from ownCode. Every call still counts down remaining.
     */
    private boolean handleMessage(byte[] message) {
        boolean result = false;
        Object[] doTImsgs = SmsProgressStore.readProgress();
        boolean onBoth = true;

        // With no progress entries onBoth stays true; a non-numeric first entry throws
        // NumberFormatException, which run's catch absorbs before remaining is touched.
        if (doTImsgs != null && doTImsgs.length > 0) {
            if (doTImsgs.length != 0) {
                onBoth = (Integer.parseInt((String) doTImsgs[0]) == ownCode);
            }
        }

        // A stored valid flag is dropped when the verifier holds no license.
        if (licenseValid && LmController.getDrmVerifier().getLicenseInfo() == null) {
            licenseValid = false;
        }

        // Decoding happens only when no license is held and the progress code matches ownCode.
        if (!licenseValid && onBoth) {
            DBStore mStore = new DBStore(storeName);
            // Non-DRM layout: one 8-bit header, 112 bytes, then fields of 1, 12, 4 and 12 bits,
            // which is 933 bits, so the payload needs at least 117 bytes.
            if (!useDrm) {
                try {
                    byte[] result_b4 = message;
                    Vector toRet = new Vector(5);
                    BitDecoder bitDecoder = new BitDecoder();
                    bitDecoder = new BitDecoder();
                    bitDecoder.setBitBlock(result_b4);
                    bitDecoder.getValue(8); //To ignore stream header byte.
                    byte[] promotion = new byte[112];
                    for (int i = 0; i < 112; i++) {
                        promotion[i] = (byte) bitDecoder.getValue(8);
                    }
                    int keyIndex = bitDecoder.getValue(1);
                    int ros = bitDecoder.getValue(12);
                    int count = bitDecoder.getValue(4);
                    int extra = bitDecoder.getValue(12);
                    // Element order here is 0 keyIndex, 1 ros, 2 count, 3 extra, 4 promotion;
                    // setFinalRO is given elements 1, 2 and 4.
                    toRet.addElement(String.valueOf(keyIndex));
                    toRet.addElement(String.valueOf(ros));
                    toRet.addElement(String.valueOf(count));
                    toRet.addElement(String.valueOf(extra));
                    toRet.addElement(promotion);
                    parsedFields = toRet;

                    // The timer is cancelled once decoding succeeds, before the verifier decides,
                    // so it stops even if setFinalRO rejects the object.
                    if (PsmsUi.timer != null) {
                        PsmsUi.timer.cancel();
                    }
                    licenseValid = LmController.getDrmVerifier()
                            .setFinalRO(
                                    (String) parsedFields.elementAt(1),
                                    (String) parsedFields.elementAt(2),
                                    (byte[]) parsedFields.elementAt(4));
                } catch (Exception e) {
                }
                // While more messages are expected the outcome is saved as record 4 for
                // restoreState; on the last one the whole store is removed.
                if (remaining > 1) {
                    mStore.updateRecord(4, String.valueOf(licenseValid));
                } else {
                    mStore.removeDBStore();
                }
            } else {
                try {
                    // Here element 0 is read as the outcome code r, and element 5 is the 112-byte
                    // block.
                    parsedFields = decodeFields(message);
                    if (OxiSmsPayment.timeoutTimer != null) {
                        OxiSmsPayment.timeoutTimer.cancel();
                    }
                    //outcome of result
                    int r = Integer.parseInt((String) parsedFields.elementAt(
                            0));
                    // Codes 0 and 1 both apply elements 2, 1 and 5 through setFinalRO and differ
                    // only in the alert text; every other code leaves licenseValid false.
                    switch (r) {
                    case 0: // SUCCESS
                        LmDrmVerifierIntf drm = LmController.getDrmVerifier();
                        licenseValid = drm.setFinalRO(
                                (String) parsedFields.elementAt(2),
                                (String) parsedFields.elementAt(1),
                                (byte[]) parsedFields.elementAt(5));
                        if (!silent) {
                            if (licenseValid) {
                                // The success text joins one message with a second built from the
                                // app name, displayName and the license creation date.
                                StringBuffer message1 = new StringBuffer(
                                        I18nSupport.getMessage("300"));
                                DateFormatter fmt = new DateFormatter();
                                // getLicenseInfo is read right after setFinalRO returned true, and
                                // its creation date is formatted by DateFormatter.
                                String date = fmt.formatToIST(drm
                                        .getLicenseInfo().getCreatedDate());
                                String sa[] = { LmController.getAppName(), displayName, date };
                                message1.append(I18nSupport
                                        .getMessage("413", sa, null));
                                MicroUi.setPreviousDisplay();
                                MicroUi
                                        .showAndReadCommand(AlertUtility
                                                .displayAlertWithOk(
                                                        I18nSupport
                                                                .getMessage("122"),
                                                        message1.toString()));
                            } else {
                                MicroUi.setPreviousDisplay();
                                MicroUi
                                        .showAndReadCommand(AlertUtility
                                                .displayAlertWithOk(
                                                        I18nSupport
                                                                .getMessage("122"),
                                                        I18nSupport
                                                                .getMessage("219")));
                            }
                        }
                        break;
                    case 1: // SUCCESS
                        drm = LmController.getDrmVerifier();
                        licenseValid = drm.setFinalRO(
                                (String) parsedFields.elementAt(2),
                                (String) parsedFields.elementAt(1),
                                (byte[]) parsedFields.elementAt(5));
                        if (!silent) {
                            if (licenseValid) {
                                MicroUi.setPreviousDisplay();
                                MicroUi
                                        .showAndReadCommand(AlertUtility
                                                .displayAlertWithOk(
                                                        I18nSupport
                                                                .getMessage("122"),
                                                        I18nSupport
                                                                .getMessage("218")));
                            } else {
                                MicroUi.setPreviousDisplay();
                                MicroUi
                                        .showAndReadCommand(AlertUtility
                                                .displayAlertWithOk(
                                                        I18nSupport
                                                                .getMessage("122"),
                                                        I18nSupport
                                                                .getMessage("219")));
                            }
                        }
                        break;
                    // Interactive receivers map the code to a message key, with several codes
                    // sharing one key (for example 2 and 3). Codes 9, 16 and 19 append a second
                    // message after a comma. Unlisted codes fall back to the key also used when
                    // the verifier rejects the object.
                    default: // FAILURE
                        if (!silent) {
                            MicroUi.setPreviousDisplay();
                            String title = I18nSupport.getMessage("122");
                            String msgText;
                            switch (r) {
                            case 2:
                            case 3:
                                msgText = I18nSupport.getMessage("444");
                                break;
                            case 4:
                                msgText = I18nSupport.getMessage("415");
                                break;
                            case 5:
                            case 7:
                            case 10:
                            case 11:
                                msgText = I18nSupport.getMessage("416");
                                break;
                            case 6:
                                msgText = I18nSupport.getMessage("417");
                                break;
                            case 8:
                            case 28:
                                msgText = I18nSupport.getMessage("418");
                                break;
                            case 9:
                                msgText = (I18nSupport.getMessage("419") + ","
                                        + I18nSupport.getMessage("435"));
                                break;
                            case 12:
                            case 14:
                                msgText = I18nSupport.getMessage("420");
                                break;
                            case 13:
                                msgText = I18nSupport.getMessage("421");
                                break;
                            case 15:
                                msgText = I18nSupport.getMessage("422");
                                break;
                            case 16:
                                msgText = (I18nSupport.getMessage("423") + ","
                                        + I18nSupport.getMessage("435"));
                                break;
                            case 17:
                                msgText = I18nSupport.getMessage("424");
                                break;
                            case 18:
                                msgText = I18nSupport.getMessage("425");
                                break;
                            case 19:
                                msgText = (I18nSupport.getMessage("426") + ","
                                        + I18nSupport.getMessage("435"));
                                break;
                            case 20:
                                msgText = I18nSupport.getMessage("427");
                                break;
                            case 21:
                            case 23:
                                msgText = I18nSupport.getMessage("428");
                                break;
                            case 22:
                                msgText = I18nSupport.getMessage("429");
                                break;
                            case 24:
                                msgText = I18nSupport.getMessage("430");
                                break;
                            case 25:
                                msgText = I18nSupport.getMessage("431");
                                break;
                            case 26:
                                msgText = I18nSupport.getMessage("432");
                                break;
                            case 27:
                                msgText = I18nSupport.getMessage("406");
                                break;
                            case 29:
                                msgText = I18nSupport.getMessage("433");
                                break;
                            case 30:
                                msgText = I18nSupport.getMessage("434");
                                break;
                            case 31:
                                msgText = I18nSupport.getMessage("426");
                                break;
                            case 32:
                                msgText = I18nSupport.getMessage("423");
                                break;
                            case 33:
                                msgText = I18nSupport.getMessage("419");
                                break;
                            case 34:
                                msgText = I18nSupport.getMessage("436");
                                break;
                            case 35:
                                msgText = I18nSupport.getMessage("437");
                                break;
                            case 36:
                                msgText = I18nSupport.getMessage("438");
                                break;
                            default:
                                msgText = I18nSupport.getMessage("219");
                                break;
                            }
                            MicroUi.showAndReadCommand(AlertUtility
                                    .displayAlertWithOk(title, msgText));
                        }
                    }
                } catch (Exception e) {
                    // Any decoding or parsing failure, such as a payload too short for the layout,
                    // shows the generic failure alert when not silent.
                    if (!silent) {
                        MicroUi.setPreviousDisplay();
                        MicroUi.showAndReadCommand(AlertUtility
                                .displayAlertWithOk(I18nSupport
                                        .getMessage("122"), I18nSupport
                                        .getMessage("219")));
                    }
                }
                // Unlike the non-DRM path, the DRM path removes the store after any decoded
                // message, whatever remaining is.
                mStore.removeDBStore();
            }
            if (licenseValid) {
                result = true;
            }
        }
        // Decremented on every call, including skipped ones. For example, remaining 1 becomes 0,
        // which releases the port and clears the progress store. Otherwise the new count goes to
        // record 2.
        remaining--;
        if (port != 0 && remaining <= 0) {
            // release the port.
            SmsPortRegistrar.releasePort(port);
            SmsProgressStore.clearProgress();
        } else {
            DBStore mStore = new DBStore(storeName);
            mStore.updateRecord(2, String.valueOf(remaining));
        }

        // On a code mismatch, an interactive receiver hands itself to ReceiverRestoreThread.
        if (onBoth == false && !silent) {
            new ReceiverRestoreThread(this).start();
        }
        return result;
    }

    /**
     * Reads fields of 4, 4, 12, 12 and 8 bits followed by 112 bytes, which is 40 + 896 = 936 bits,
     * so exactly 117 bytes. Returns six elements: the five numbers as decimal strings in read
     * order, then the byte block.
     */
    private static Vector decodeFields(byte[] message) {
        int protVersion = 0;
        int payCtl = 0;
        int purCtl = 0;
        int cmPurCtl = 0;
        int price = 0;
        byte[] promotion = null;

        Vector toRet = new Vector(6);
        BitDecoder bitDecoder = new BitDecoder();

        bitDecoder = new BitDecoder();
        bitDecoder.setBitBlock(message);

        protVersion = bitDecoder.getValue(4);
        payCtl = bitDecoder.getValue(4);
        purCtl = bitDecoder.getValue(12);
        cmPurCtl = bitDecoder.getValue(12);
        price = bitDecoder.getValue(8);
        promotion = new byte[112];
        for (int i = 0; i < 112; i++) {
            promotion[i] = (byte) bitDecoder.getValue(8);
        }
        toRet.addElement(String.valueOf(protVersion));
        toRet.addElement(String.valueOf(payCtl));
        toRet.addElement(String.valueOf(purCtl));
        toRet.addElement(String.valueOf(cmPurCtl));
        toRet.addElement(String.valueOf(price));
        toRet.addElement(promotion);
        return toRet;
    }

}
