/*
 * Pays for a licence by SMS, from the confirmation screen through to the sent message. The
 * constructor reads the operator keyword and number. makePay shows the "agrfrm" form, and
 * commandAction routes its commands by label: Pay Now starts PayThread, Back goes to an earlier
 * screen and Cancel ends the app. processPay allocates an SMS port and keeps it in smsPort. It
 * then sends the body from generatePayload, saves state, starts the receiver and the record
 * thread, and creates a temporary RO. The OK command on the "tymsg" form starts a 20-second
 * timeout held in the static timeoutTimer.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.CurrencyCodes;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.drm.CryptoEngine;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.main.ui.OxiCashUi;
import com.ellavik.main.ui.PaymentOptionsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.LmStringItem;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.BitEncoder;
import com.ellavik.util.CurrencyFormatter;

import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SMS-based payment implementation.  Builds an encrypted, base-64-encoded
 * SMS payload from the current license type, pay mode, and device/operator
 * metadata, then sends it to the operator's number.
 */
final class OxiSmsPayment extends PaymentBase implements Payment {

    /**
     * Package-private so that OxiPaymentRecordThread can read the pay mode and licence type
     * directly when it writes its record.
     */
    PayMode payMode;
    LicenseType licenseType;

    /**
     * Returned unchanged by getVersion; nothing in this class assigns it again.
     */
    private static String version = "V1.5";
    /**
     * Passed to OxiPaymentRecordThread as the sent count. This class only ever reads it.
     */
    private static int smsSent = 1;

    /** Result of port allocation — 50000+ means success. */
    int smsPort = 0;

    /** Current time token in hex (allocated when payment is initiated). */
    private String timeToken;

    /** Operator keyword placed in front of the SMS payload. */
    private String oxiKeyword;

    /** Operator number to which the SMS is addressed. */
    private String oxiNumber;

    /** SMS sequence number. */
    private int sequence;

    /** Timeout timer shared across state transitions. */
    public static Timer timeoutTimer = null;

    /** Flag set when the confirmation message is dismissed. */
    static boolean active = true;

    /**
     * Constructs the SMS payment handler.  Looks up the operator config;
     * if found, reads the keyword and number and sets the SMS sequence
     * counter to 1. The step is also read from the record store.
     *
     * @param licenseType the chosen license type
     * @param payMode     the chosen payment mode
     */
    public OxiSmsPayment(LicenseType licenseType, PayMode payMode) {
        // These are set before the WMA check, so getLicenseType and getPayMode work even when the
        // constructor returns early.
        this.licenseType = licenseType;
        this.payMode = payMode;

        // Without WMA the constructor stops here. The keyword and number stay null, sequence stays
        // 0, and step is not read.
        if (!DeviceAdapterFactory.getDeviceCapabilityDetector().hasWMA()) {
            return;
        }

        // When operator info is missing, an alert is shown and the keyword and number stay null.
        // The constructor still goes on to read step.
        OperatorInfo oi = LmController.getOprInfo();
        if (oi == null) {
            AlertUtility.displayAlertInThread(
                    LmController.getLicenseManager().getAppName(),
                    I18nSupport.getMessage("309"));
        } else {
            oxiKeyword = oi.getOxiKeyWord();
            oxiNumber = oi.getOxiNum();
            sequence = 1;
        }

        // This runs whenever WMA is present, whether or not operator info was found.
        step = readRecordInt(2);
    }

    /**
     * Builds the encrypted, base-64-encoded SMS payload string.
     * The payload contains all necessary metadata for the server to
     * process the SMS-based payment.
     *
     * @param timeStampLong the current time in minutes as a string
     * @return the complete SMS body string
     */
    public final String generatePayload(String timeStampLong) {
        // Each addValue or addLongValue call appends a value in the given number of bits. The
        // order and widths of all the calls below therefore make up the payload layout, and
        // changing any one of them shifts every field after it.
        BitEncoder encoder = new BitEncoder();
        DeviceCapabilityIntf deviceInfo = DeviceAdapterFactory.getDeviceCapabilityDetector();
        LmAppConfigIntf appConfig = LmController.getAppConfig();

        // Fixed leading fields, written before any device data.
        encoder.addValue(7, 3);
        encoder.addValue(15, 10);
        encoder.addValue(1, 5);
        encoder.addValue(2, 16);
        encoder.addValue(1, 16);

        // Time in minutes
        encoder.addLongValue(Long.parseLong(timeStampLong), 32);

        // Device info split into two hex parts
        long imeiNumberSplitValue1 = 0, imeiNumberSplitValue2 = 0;
        // A "BTM" or "R" prefix is removed before the rest is read as hex. The prefix is recorded
        // separately, as a 4-bit flag near the end of the payload.
        String imei = deviceInfo.getDeviceInfo();
        if (imei != null) {
            if (imei.startsWith("BTM")) {
                imei = imei.substring(3);
            } else if (imei.startsWith("R")) {
                imei = imei.substring(1);
            }
            // The value is split after 7 hex digits, and each part is parsed base 16. Example:
            // "BTM0123456789ABC" becomes "0123456789ABC", giving 0x0123456 and 0x789ABC. A value
            // of 7 digits or fewer gets "0" as its second part.
            String deviceInfo1 = imei.substring(0, Math.min(7, imei.length()));
            String deviceInfo2 = imei.length() > 7 ? imei.substring(7) : "0";
            imeiNumberSplitValue1 = Long.parseLong(deviceInfo1, 16);
            imeiNumberSplitValue2 = Long.parseLong(deviceInfo2, 16);
            encoder.addLongValue(imeiNumberSplitValue1, 32);
            encoder.addLongValue(imeiNumberSplitValue2, 32);
        }
        // This is measured after the prefix is stripped, so it counts only the hex digits that
        // were encoded. It is written later in a 4-bit field.
        int imeiLength = imei.length();

        // Operator code
        long oprCodeSplitValue1 = 0, oprCodeSplitValue2 = 0;
        // The operator code is handled the same way: an "S" prefix is removed, the value is split
        // after 7 hex digits, and the prefix is flagged later.
        String oprCode = deviceInfo.getOprInfo();
        if (oprCode != null) {
            if (oprCode.startsWith("S")) {
                oprCode = oprCode.substring(1);
            }
            String deviceInfo1 = oprCode.substring(0, Math.min(7, oprCode.length()));
            String deviceInfo2 = oprCode.length() > 7 ? oprCode.substring(7) : "0";
            oprCodeSplitValue1 = Long.parseLong(deviceInfo1, 16);
            oprCodeSplitValue2 = Long.parseLong(deviceInfo2, 16);
            encoder.addLongValue(oprCodeSplitValue1, 32);
            encoder.addLongValue(oprCodeSplitValue2, 32);
        }
        int oprCodeLength = oprCode.length();

        // Platform id
        encoder.addValue(Integer.parseInt(deviceInfo.getPlatformId()), 8);

        encoder.addValue(0x0000, 32);
        encoder.addValue(0x0001, 16);
        encoder.addValue(2, 32);
        encoder.addValue(1, 32);

        // Application key
        String key = LmController.getAppId();
        // The first three characters of the app id are read as base-64 digits over this
        // 64-character alphabet, giving 6 bits each and 18 in all. Example: "0A1" gives 0<<12 +
        // 10<<6 + 1 = 641. A character outside the alphabet makes indexOf return -1.
        String base64Key = key.substring(0, 3);
        int applicationKey = 0;
        if (base64Key.length() == 3) {
            applicationKey = (("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+-".indexOf(base64Key.charAt(0)) << 12)
                    + ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+-".indexOf(base64Key.charAt(1)) << 6)
                    + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+-".indexOf(base64Key.charAt(2)));
        }

        encoder.addValue(applicationKey, 18);
        // Everything after the first three characters of the app id is parsed as a decimal number
        // and written in 14 bits.
        encoder.addValue(Integer.parseInt(key.substring(3)), 14);
        encoder.addValue(Integer.parseInt(appConfig.getRID()), 18);

        // Price
        encoder.addValue(Integer.parseInt(payMode.getPrice()), 32);
        // The configured currency is mapped to a numeric id through CurrencyCodes and written in 8
        // bits.
        encoder.addValue(CurrencyCodes.getCurrencyId(appConfig.getCurrency().getCurrency()), 8);
        encoder.addValue(0, 6);
        encoder.addValue(licenseType.getId(), 6);

        // Subscription flag
        if (licenseType.isSubscription()) {
            // One bit: 1 for a subscription licence type, 0 otherwise.
            encoder.addValue(1, 1);
        } else {
            encoder.addValue(0, 1);
        }

        // CID
        encoder.addValue(licenseType.getContentId(), 12);

        // License length
        encoder.addValue(licenseType.getLicLength(), 12);

        encoder.addValue(0, 1);
        encoder.addValue(0, 8);

        // Pay mode flag
        if (payMode.getId() == 20) {
            // Pay mode 20 writes 0. Pay mode 21 writes 1 when the card number is an empty string
            // or the text "null", and 2 otherwise. For any other id, no bits are written here.
            encoder.addValue(0, 2);
        } else if (payMode.getId() == 21) {
            String oxiCardNum = OxiCashUi.getOxiCashCrdNum();
            if (oxiCardNum != null && (oxiCardNum.length() == 0 || oxiCardNum.equals("null"))) {
                encoder.addValue(1, 2);
            } else {
                encoder.addValue(2, 2);
            }
        }

        // Append OxiCard number
        String oxiCardNum = OxiCashUi.getOxiCashCrdNum();
        // The card number is written with a length prefix: an 8-bit length, then each character as
        // 8 bits. Example: "1234" gives 4, then 49, 50, 51, 52. A null or empty number writes only
        // a 0 length.
        if (oxiCardNum != null && oxiCardNum.length() != 0) {
            int cardNumLength = oxiCardNum.length();
            int m;
            encoder.addValue(cardNumLength, 8);
            for (m = 0; m < cardNumLength; m++) {
                encoder.addValue(oxiCardNum.charAt(m), 8);
            }
        } else {
            encoder.addValue(0, 8);
        }

        // Append OxiCard password
        String oxiCardPwd = OxiCashUi.getOxiPassWord();
        // The password uses the same length-prefixed layout as the card number.
        if (oxiCardPwd != null && oxiCardPwd.length() != 0) {
            int pwdLength = oxiCardPwd.length();
            int m;
            encoder.addValue(pwdLength, 8);
            for (m = 0; m < pwdLength; m++) {
                encoder.addValue(oxiCardPwd.charAt(m), 8);
            }
        } else {
            encoder.addValue(0, 8);
        }

        // Port allocation result
        encoder.addValue(smsPort, 16);

        // Additional device/operator type flags (4 bits each)
        String platformIdentifier = deviceInfo.getDeviceInfo();
        // This reads the device info again, unstripped, so the prefix removed earlier can be
        // flagged: 1 for "BTM", 2 for "R", 0 otherwise.
        if (platformIdentifier.startsWith("BTM")) {
            encoder.addValue(1, 4);
        } else if (platformIdentifier.startsWith("R")) {
            encoder.addValue(2, 4);
        } else {
            encoder.addValue(0, 4);
        }
        String oprType = deviceInfo.getOprInfo();
        if (oprType.startsWith("S")) {
            encoder.addValue(1, 4);
        } else {
            encoder.addValue(0, 4);
        }
        encoder.addValue(imeiLength, 4);
        encoder.addValue(oprCodeLength, 4);

        // The packed bits are encrypted and then base-64 encoded. The body is the operator
        // keyword, a space, the literal "07" and the encoded ciphertext.
        byte[] encodedPayload = encoder.toByteArray();
        CryptoEngine cryptoEngine = new CryptoEngine();
        byte[] encrPayload = cryptoEngine.encrypt(encodedPayload, true);

        StringBuffer sb = new StringBuffer();
        sb.append(oxiKeyword);
        sb.append(" ");
        sb.append("07");
        sb.append(base64Encode(encrPayload));

        return sb.toString();
    }

    /** Returns the current version string. */
    public final String getVersion() {
        return version;
    }

    /**
     * Shows the payment confirmation form for SMS payment.
     * Handles OxiCash display when applicable.
     */
    public final void makePay() {
        // If there is no operator info, no form is shown and the current display stays as it is.
        OperatorInfo oi = LmController.getOprInfo();
        if (oi != null) {
            CurrencyFormatter currencyFormatter = new CurrencyFormatter();
            // The price string is formatted for display only. generatePayload writes the raw price
            // parsed as an integer.
            String amountToBePaid = currencyFormatter.formatCurrency(payMode.getPrice(), null, null);
            LmDataAccessIntf licenseManager = LmController.getLicenseManager();
            LmForm aForm = new LmForm(licenseManager.getAppName());
            LmStringItem si1 = new LmStringItem("", licenseManager.getAppName() + "\n");
            LmStringItem si2 = new LmStringItem("", I18nSupport.getMessage("104", new String[]{amountToBePaid}, null) + "\n");
            Command cmPayNow = new Command(I18nSupport.getMessage("123"), Command.OK, 0);
            aForm.append(si1);
            aForm.append(si2);
            aForm.append("\n\r");

            // Pay modes 20 and 21 add different explanatory text. For pay mode 21, the text
            // depends on whether a card number has been entered.
            if (payMode.getId() == 20) {
                aForm.append(new LmStringItem("", I18nSupport.getMessage("439")));
                aForm.append("\n\r");
                aForm.append(new LmStringItem("", I18nSupport.getMessage("440") + I18nSupport.getMessage("441")));
            } else if (payMode.getId() == 21) {
                String cCardTemp;
                String displayStr;
                cCardTemp = OxiCashUi.getOxiCashCrdNum();
                if (cCardTemp != null && cCardTemp.length() != 0) {
                    displayStr = I18nSupport.getMessage("404");
                } else {
                    displayStr = I18nSupport.getMessage("21");
                }
                aForm.append(new LmStringItem("", I18nSupport.getMessage("442", new String[]{displayStr}, null)));
                aForm.append("\n\r");
                aForm.append(new LmStringItem("", I18nSupport.getMessage("441")));
            }

            aForm.addCommand(cmPayNow);
            Command cmBack = new Command(I18nSupport.getMessage("103"), Command.BACK, 1);
            Command cmCancel = new Command(I18nSupport.getMessage("135"), Command.EXIT, 0);

            // For pay mode 20 the form gets Back only when there is something to go back to,
            // meaning more than one purchase item or pay mode. Otherwise it gets Cancel, which
            // ends the app through commandAction.
            if ((payMode.getId() == 20)) {
                PurchaseItem[] pi = licenseManager.getAppConfig().getPurchaseItems();
                PayMode[] pm = licenseManager.getAppConfig().getLicenseTypes()[PaymentManager.getSelectedLicType()].getPayModes();
                if (pi.length > 1 || pm.length > 1) {
                    aForm.addCommand(cmBack);
                } else {
                    aForm.addCommand(cmCancel);
                }
            } else {
                aForm.addCommand(cmBack);
            }

            aForm.setCommandListener(this);
            // commandAction checks this id before acting, so commands from other forms that share
            // a label are ignored.
            aForm.setIdString("agrfrm");
            MicroUi.setDisplay(aForm);
        }
    }

    /** @return the selected license type */
    public final LicenseType getLicenseType() {
        return licenseType;
    }

    /** @return the selected pay mode */
    public final PayMode getPayMode() {
        return payMode;
    }

    /**
     * Initiates the SMS payment: allocates a port, builds the SMS payload,
     * sends it to the operator number, records state, generates a
     * temporary RO, and shows the confirmation screen.
     *
     * @return 0 on success, -1 on failure
     */
    public final int processPay() {
        // The connection is declared outside the try so that the finally block can close it on
        // every path.
        MessageConnection messageConnection = null;
        String timeStamp;
        int retVal = -1;
        // The current screen is saved first, so each branch below can return to it with
        // setPreviousDisplay.
        MicroUi.saveCurrDispl();
        SmsPortRegistrar portRegistrar = null;

        LmGauge progressIndicator = new LmGauge(null, false, 10, 1);
        LmAlert loadingAlert;
        CancelCommandListener cancelListener = new CancelCommandListener();
        loadingAlert = AlertUtility.displayAlertWithCancel(null,
                I18nSupport.getMessage("410"),
                progressIndicator, cancelListener);

        progressIndicator.startGauge();
        MicroUi.show(loadingAlert);
        try {
            portRegistrar = new SmsPortRegistrar();
            // The port number decides the branch below: 50000 or more means the SMS is sent, 1
            // shows the SMS setup notice, and anything else shows the start-app notice.
            smsPort = portRegistrar.allocatePort();

            // Current time in minutes; the token is that minute in milliseconds, as hex
            timeStamp = Long.toString(System.currentTimeMillis(), 16);
            // The hex millisecond string is parsed back and cut to whole minutes, and the token is
            // the start of that minute in milliseconds, as hex. Example: 125000 ms gives time 2
            // and timeToken "1d4c0", which is 120000.
            long time = (Long.parseLong(timeStamp, 16)) / 1000 / 60;
            timeToken = Long.toString(time * 60000, 16);

            if (smsPort >= 50000) {
                // advanceStep runs before the payload is built and sent, so it runs even if the
                // send then fails.
                advanceStep();
                // The minutes are passed as a decimal string, which generatePayload parses and
                // writes in 32 bits.
                String smsBody = generatePayload(String.valueOf(time));
                messageConnection = (MessageConnection) Connector
                        .open("sms://" + oxiNumber);
                TextMessage msg = (TextMessage) messageConnection.newMessage(
                        MessageConnection.TEXT_MESSAGE);
                msg.setPayloadText(smsBody);
                messageConnection.send(msg);

                // Save SMS state and wait for response
                saveState(2);
                LicenseSmsReceiver receiver = LicenseSmsReceiver.getInstance(false);
                String amountTobePaid = new CurrencyFormatter().formatCurrency(payMode.getPrice(), null, null);
                // The receiver is started with the allocated port. sequence is passed as both of
                // the sequence arguments and is also saved in the record thread.
                receiver.startWith(smsPort, sequence, sequence, true, amountTobePaid);

                // The hex millisecond timestamp becomes the request id in both stores written by
                // OxiPaymentRecordThread.
                new OxiPaymentRecordThread(this, OxiSmsPayment.smsSent, timeStamp, amountTobePaid).start();
                LicenseType currentLicenseType = getLicenseType();
                // The temporary RO uses the minute-aligned timeToken, not the raw timestamp.
                LmController.getDrmVerifier().generateTempRO(currentLicenseType.getId(),
                        currentLicenseType.getLicLength(), timeToken);
                retVal = 0;
                MicroUi.setPreviousDisplay();

                showWaitForm();
            } else if (smsPort == 1) {
                new SmsSetupNoticeThread().start();
            } else {
                MicroUi.setPreviousDisplay();
                new StartAppNoticeThread().start();
            }
        } catch (Exception e) {
            // The port is released only if the registrar was created. If its constructor threw, no
            // allocation was made.
            if (portRegistrar != null) {
                SmsPortRegistrar.releasePort(smsPort);
            }
            MicroUi.setPreviousDisplay();
            new StartAppNoticeThread().start();
        } finally {
            // Close errors are swallowed so they cannot replace retVal or the exception already
            // handled above.
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    /**
     * Handles user interactions on the SMS payment forms.
     *
     * @param c the command that was fired
     * @param d the displayable from which the command originated
     */
    public final void commandAction(Command c, Displayable d) {
        // The cast assumes every displayable using this listener is an LmForm.
        String currentFormID = ((LmForm) d).getIdString();
        LicenseType currentLicenseType;
        PayMode[] pm;
        PayMode currentPayMode;
        // Commands are matched by their localized label, so they must be created from the same
        // message ids: 123 for Pay Now, 103 for Back, 135 for Cancel and 101 for OK.
        if (I18nSupport.getMessage("123").equals(c.getLabel())) {
            if (("agrfrm").equals(currentFormID)) {
                // The payment runs in PayThread so that the command callback returns at once.
                new PayThread(this).start();
            }
        } else if (I18nSupport.getMessage("103").equals(c.getLabel())) {
            if (("agrfrm").equals(currentFormID)) {
                // Back is resolved from the stored selection indices in PaymentManager, not from
                // this instance's fields.
                currentLicenseType = LmController.getAppConfig().getLicenseTypes()[PaymentManager.getSelectedLicType()];
                pm = currentLicenseType.getPayModes();
                currentPayMode = currentLicenseType.getPayMode(PaymentManager.getSelectedPayMode());
                if (currentPayMode.getId() == 21) {
                    // Go back to previous screen
                    MicroUi.setPreviousDisplay();
                } else if (pm.length > 1) {
                    // More than one paymode available. Display the paymode screen
                    (new PaymentOptionsUi()).displayPayModes(PaymentManager.getSelectedLicType());
                } else {
                    // Only one option is possible, display the previous form
                    (new LicenseOptionsUi()).displayLicTypes();
                }
            }
        } else if (I18nSupport.getMessage("135").equals(c.getLabel())) {
            if (("agrfrm").equals(currentFormID)) {
                new DestroyAppThread().start();
            }
        } else if (I18nSupport.getMessage("101").equals(c.getLabel())) {
            if ("tymsg".equals(currentFormID)) {
                // License type 3 notifies the midlet and ends here
                if (licenseType.getId() == 3) {
                    LicenseManagerIntf lmMidlet = (LicenseManagerIntf) MicroUi.lmMidlet;
                    lmMidlet._notifyStatus(0);
                } else {
                    // The flag is reset, and the waiting alert stays up until it is dismissed or
                    // the timeout fires.
                    OxiSmsPayment.active = true;
                    MicroUi.setPreviousDisplay();
                    LmGauge inProgressIndicator = new LmGauge(null, false, 10, 1);
                    Command cancelCommand = new Command(I18nSupport.getMessage("102"), Command.CANCEL, 0);
                    LmAlert alertMsg = new LmAlert(null, I18nSupport.getMessage("411"), null, AlertType.CONFIRMATION);
                    alertMsg.setTimeout(Alert.FOREVER);
                    alertMsg.addCommand(cancelCommand);
                    alertMsg.setIndicator(inProgressIndicator);
                    inProgressIndicator.startGauge();
                    // A new timer replaces the static reference each time. ExpiryNoticeTask runs
                    // once, 20000 ms (20 s) later.
                    timeoutTimer = new Timer();
                    ExpiryNoticeTask expiry = new ExpiryNoticeTask(this);
                    timeoutTimer.schedule(expiry, 20000);
                    MicroUi.setPreviousDisplay();
                    new AlertDismissThread(this, alertMsg).start();
                }
            }
        }
    }

    /** @return the current SMS sequence number */
    static int getSequence(OxiSmsPayment smsPayment) {
        // A static accessor that gives OxiPaymentRecordThread the otherwise private sequence.
        return smsPayment.sequence;
    }
}
