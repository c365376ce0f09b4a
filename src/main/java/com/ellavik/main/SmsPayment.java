/*
 * Drives payment by premium SMS for one licence type and pay mode. The constructor resolves the
 * price category from operator info. makePay or the agreement command resets the counter and shows
 * the single- or multi-SMS screen, and each send command calls processPay, which sends one message
 * whose text comes from generatePayload. The first send allocates a port and request id and starts
 * background threads that listen for the reply and save progress. Later sends reuse them, and
 * restoreState resumes an interrupted run. The SMS counter is static, so all instances share it.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conf.ShortCode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.main.ui.PaymentOptionsUi;
import com.ellavik.main.ui.PsmsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsPayment extends PaymentBase implements Payment
{
    PayMode payMode;
    LicenseType licenseType;
    private static String version;
    /**
     * Number of messages the selected price category needs. processPay finishes once currentSms
     * passes it.
     */
    int smsCount;
    private PsmsUi psmsUi;
    /**
     * One-based number of the next SMS to send. makePay and the agreement command reset it to 1.
     */
    private static int currentSms;
    private PriceCategory priceCategory;
    private ShortCode shortCode;
    /**
     * Index into the price category's short codes chosen for the current SMS number.
     */
    private int shortCodeIndex;
    /**
     * Holds the port returned by allocatePort. It goes into the payload and the stored record.
     */
    int smsPort;
    /**
     * Hex form of the current time taken at the first send. Every payload of this payment repeats
     * it.
     */
    String requestId;
    /**
     * Set from item 1 of the send form just before processPay runs, and processPay starts and
     * stops it around each send, so processPay needs it to be set.
     */
    private LmGauge gauge;
    
    public SmsPayment(final LicenseType licenseType, final PayMode payMode) {
        this.shortCodeIndex = 0;
        this.smsPort = 0;
        this.requestId = null;
        this.gauge = null;
        this.licenseType = licenseType;
        this.payMode = payMode;
        // Without WMA or without operator info, the constructor returns early and leaves
        // priceCategory and psmsUi unset.
        if (!DeviceAdapterFactory.getDeviceCapabilityDetector().hasWMA()) {
            return;
        }
        if (LmController.getOprInfo() == null) {
            final LmDataAccessIntf licenseManager = LmController.getLicenseManager();
            MicroUi.showAndReadCommand(new LmAlert(licenseManager.getAppName(), I18nSupport.getMessage("309"), null, AlertType.INFO));
            return;
        }
        this.priceCategory = LmController.getOprInfo().getPriceCatgrObj(this.payMode.getPriceCategory());
        this.smsCount = this.priceCategory.getSMSCount();
        // commandAction checks step on the closing message, where a value of 1 reports status 6.
        this.step = this.readRecordInt(1);
        this.psmsUi = new PsmsUi(this);
    }
    
    /**
     * Resumes after SMS smsSent was sent. The request id and port value from the first SMS are reused so
     * later payloads carry the same ones.
     */
    public final void restoreState(final int smsSent, final String requestId, final int port) {
        // The counter is set one past the last sent message, so the next send continues the
        // sequence.
        currentSms = smsSent + 1;
        this.requestId = requestId;
        this.smsPort = port;
        this.deviceKey = this.getDeviceKey();
        this.selectShortCode();
        this.psmsUi.displMultiSMSUi(currentSms, this.smsCount);
    }
    
    /**
     * Picks the first short code whose cumulative count reaches currentSms. Example: counts "2"
     * and "3" give index 0 for SMS 1 and 2 and index 1 for SMS 3 to 5. Past the total, the
     * previous index is kept.
     */
    private void selectShortCode() {
        final ShortCode[] shortCode;
        int shortCodeIndex = 0;
        for (int i = (shortCode = this.priceCategory.getShortCode()).length, j = 0; j < i; ++j) {
            shortCodeIndex += Integer.parseInt(shortCode[j].getCount());
            if (SmsPayment.currentSms <= shortCodeIndex) {
                this.shortCodeIndex = j;
                break;
            }
        }
        this.shortCode = shortCode[this.shortCodeIndex];
    }
    
    public final String getVersion() {
        return SmsPayment.version;
    }
    
    public final void makePay() {
        // Every new payment starts from the first short code and SMS 1.
        this.shortCodeIndex = 0;
        this.shortCode = this.priceCategory.getShortCode()[this.shortCodeIndex];
        SmsPayment.currentSms = 1;
        if (this.smsCount == 1) {
            this.psmsUi.dispSingleSMSUi();
            return;
        }
        this.psmsUi.displMultiSMSUi(SmsPayment.currentSms, this.smsCount);
    }
    
    /**
     * Builds the keyword, a space, then slash-separated fields in fixed order.
     */
    public final String generatePayload(final String requestId) {
        final LmAppConfigIntf appConfig = LmController.getAppConfig();
        final DeviceCapabilityIntf deviceCapabilityDetector = DeviceAdapterFactory.getDeviceCapabilityDetector();
        final StringBuffer sb = new StringBuffer();
        sb.append(this.shortCode.getKword());
        sb.append(" ");
        sb.append(SmsPayment.version);
        sb.append("/");
        // The build version is written in hex and left-padded with zeros to four digits, so 26
        // gives "1a" and then "001a". Values of 0x10000 or more keep all their digits.
        String buildVersionHex = Integer.toHexString(LmController.getBuildVersion());
        if (buildVersionHex.length() == 1) {
            buildVersionHex = "000" + buildVersionHex;
        }
        else if (buildVersionHex.length() == 2) {
            buildVersionHex = "00" + buildVersionHex;
        }
        else if (buildVersionHex.length() == 3) {
            buildVersionHex = "0" + buildVersionHex;
        }
        sb.append(buildVersionHex);
        sb.append("/");
        // Example start of a payload: the keyword, a space, "V1.5/001a/1/" and then the request
        // id.
        sb.append(Integer.toString(SmsPayment.currentSms));
        sb.append("/");
        sb.append(requestId);
        sb.append("/");
        // The app id is split after its third character into two fields, so it needs at least
        // three characters.
        sb.append(LmController.getAppId().substring(0, 3));
        sb.append("/");
        sb.append(LmController.getAppId().substring(3));
        sb.append("/");
        sb.append(appConfig.getRID());
        sb.append("/");
        sb.append(this.deviceKey);
        sb.append("/");
        sb.append(String.valueOf(this.licenseType.getId()));
        sb.append("/");
        sb.append(this.shortCode.getPrice());
        sb.append("/");
        sb.append(this.priceCategory.getPrice());
        sb.append("/");
        sb.append(deviceCapabilityDetector.getDeviceInfo());
        sb.append("/");
        sb.append(deviceCapabilityDetector.getOprInfo());
        sb.append("/");
        sb.append(deviceCapabilityDetector.getPlatformId());
        sb.append("/");
        sb.append(this.smsPort);
        sb.append("/");
        sb.append(this.licenseType.getLicLength());
        sb.append("/");
        sb.append(String.valueOf(this.licenseType.getContentId()));
        final String appSpecificData = LmController.getAppSpecificData();
        // App-specific data adds a final field only when it is non-empty.
        if (appSpecificData != null && !appSpecificData.equals("")) {
            sb.append("/");
            sb.append(appSpecificData);
        }
        return sb.toString();
    }
    
    /**
     * Sends the SMS numbered currentSms and returns 0 once the last one has gone out. Every other
     * outcome returns -1, including a successful send with more messages to come.
     */
    public final int processPay() {
        MessageConnection messageConnection = null;
        final ShortCode[] shortCode = this.priceCategory.getShortCode();
        SmsPortRegistrar portRegistrar = null;
        try {
            // Only the first SMS sets up the device key, port and request id. Later ones only
            // choose the short code for their number.
            if (SmsPayment.currentSms == 1) {
                this.advanceStep();
                this.deviceKey = this.getDeviceKey();
                shortCode[this.shortCodeIndex].getSCode();
                portRegistrar = new SmsPortRegistrar();
                this.smsPort = portRegistrar.allocatePort();
                this.requestId = Long.toString(System.currentTimeMillis(), 16);
            }
            else {
                this.selectShortCode();
            }
            // the SMS is only sent when a port of 50000 or above was obtained
            if (this.smsPort >= 50000) {
                this.gauge.startGauge();
                final String payload = this.generatePayload(this.requestId);
                // Opens a connection to the short code's number. The finally block closes it on
                // every path.
                messageConnection = (MessageConnection)Connector.open("sms://" + this.shortCode.getSCode());
                final TextMessage textMessage = (TextMessage)messageConnection.newMessage("text");
                textMessage.setPayloadText(payload);
                messageConnection.send(textMessage);
                // After the first send, the receiver is started on the allocated port, and the
                // payment record and the temporary licence are handled on their own threads.
                if (SmsPayment.currentSms == 1) {
                    final LicenseSmsReceiver receiver = LicenseSmsReceiver.getInstance(false);
                    this.payMode.getId();
                    receiver.startWith(this.smsPort, this.smsCount, this.smsCount, false, null);
                    new PaymentRecordThread(this, SmsPayment.currentSms).start();
                    new TempLicenseThread(this).start();
                }
                else if (SmsPayment.currentSms < this.smsCount) {
                    SmsProgressStore.updateProgress(SmsPayment.currentSms);
                }
                // Example with three SMS: after SMS 3 is sent the counter becomes 4, which exceeds
                // 3, so progress is finished and the wait form is shown.
                if (++SmsPayment.currentSms > this.smsCount) {
                    SmsProgressStore.finishProgress();
                    this.gauge.stopGauge();
                    this.showWaitForm();
                    return 0;
                }
                this.gauge.stopGauge();
                this.psmsUi.displMultiSMSUi(SmsPayment.currentSms, this.smsCount);
            }
            else {
                // An allocatePort result of exactly 1 shows the "cannot be set up" notice instead of
                // the "sending failed" one; both then restart the app.
                if (this.smsPort == 1) {
                    new SmsSetupNoticeThread().start();
                    return -1;
                }
                new StartAppNoticeThread().start();
            }
            return -1;
        }
        catch (Exception ex) {
            this.gauge.stopGauge();
            // The port is released only when it was allocated in this call, which happens only on
            // the first SMS.
            if (portRegistrar != null) {
                SmsPortRegistrar.releasePort(this.smsPort);
            }
            new StartAppNoticeThread().start();
            return -1;
        }
        finally {
            try {
                if (messageConnection != null) {
                    messageConnection.close();
                }
            }
            catch (Exception ex2) {}
        }
    }
    
    public final LicenseType getLicenseType() {
        return this.licenseType;
    }
    
    public final PayMode getPayMode() {
        return this.payMode;
    }
    
    /**
     * Dispatches on the command label, compared with localized messages, and on the form's id
     * string. A command that matches no branch does nothing.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        final LmForm lmForm = (LmForm)displayable;
        final String idString = lmForm.getIdString();
        if (I18nSupport.getMessage("123").equals(command.getLabel())) {
            // On the agreement form, this starts the payment the same way makePay does.
            if ("agrfrm".equals(idString)) {
                this.shortCodeIndex = 0;
                this.shortCode = this.priceCategory.getShortCode()[this.shortCodeIndex];
                SmsPayment.currentSms = 1;
                if (this.smsCount == 1) {
                    this.psmsUi.dispSingleSMSUi();
                    return;
                }
                this.psmsUi.displMultiSMSUi(SmsPayment.currentSms, this.smsCount);
            }
        }
        else if (I18nSupport.getMessage("101").equals(command.getLabel())) {
            if ("tymsg".equals(idString)) {
                // On the closing message, licence type 3 reports status 0. Otherwise step 1
                // reports 6 and any other step reports 5.
                if (this.licenseType.getId() == 3) {
                    ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(0);
                    return;
                }
                if (this.step == 1) {
                    ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(6);
                    return;
                }
                ((LicenseManagerIntf)MicroUi.lmMidlet)._notifyStatus(5);
            }
        }
        else if (I18nSupport.getMessage("308").equals(command.getLabel())) {
            if ("smsg".equals(idString) || "mmsg".equals(idString)) {
                // The send command is removed before sending, so the form no longer offers it
                // while processPay runs.
                lmForm.removeCommand(command);
                this.gauge = (LmGauge)lmForm.get(1);
                this.processPay();
            }
        }
        else if (I18nSupport.getMessage("102").equals(command.getLabel())) {
            if ("smsg".equals(idString)) {
                restartApp();
                return;
            }
            // Once an SMS has gone out, leaving asks for confirmation on another thread instead of
            // restarting at once.
            if (SmsPayment.currentSms > 1) {
                new ExitConfirmThread().start();
                return;
            }
            restartApp();
        }
        else if (I18nSupport.getMessage("103").equals(command.getLabel())) {
            if ("agrfrm".equals(idString)) {
                // Going back returns to the pay mode choice when the selected licence type offers
                // more than one mode, and otherwise to the licence type list.
                if (LmController.getAppConfig().getLicenseTypes()[PaymentManager.getSelectedLicType()].getPayModes().length > 1) {
                    final PaymentOptionsUi paymentOptionsUi = new PaymentOptionsUi();
                    paymentOptionsUi.displayPayModes(PaymentManager.getSelectedLicType());
                    return;
                }
                final LicenseOptionsUi licenseOptionsUi = new LicenseOptionsUi();
                licenseOptionsUi.displayLicTypes();
            }
            else if (I18nSupport.getMessage("135").equals(command.getLabel())) {
                new DestroyAppThread().start();
            }
        }
        else if (I18nSupport.getMessage("100").equals(command.getLabel()) && "agrfrm".equals(idString)) {
            this.psmsUi.removeSelect(lmForm);
        }
    }
    
    private static void restartApp() {
        ((LicenseManagerIntf)MicroUi.lmMidlet)._startApp();
    }
    
    static {
        // Version string sent as the second part of every payload.
        SmsPayment.version = "V1.5";
        SmsPayment.currentSms = 1;
    }
}
