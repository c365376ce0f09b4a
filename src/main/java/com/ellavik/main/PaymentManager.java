/*
 * Drives license purchase. Static fields hold the chosen license type index, pay mode index, the
 * count of shown pay modes, a direct-pay flag, the previous screen and an app name for on-demand
 * content, shared between the UI classes and the payment steps. A purchase starts either from the
 * license list (displayLicenseOptions) or directly from one type (selectLicType, also reached from
 * makePayment(int, String) for on-demand content). Type id 100 opens registration-code entry, id 4
 * starts a trial locally or through a server thread, and other types show their pay modes; the
 * static makePayment() then builds the Payment for the chosen mode and starts it.
 */
package com.ellavik.main;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.LicenseOptionsUi;
import com.ellavik.main.ui.PaymentOptionsUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.MicroUi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class PaymentManager {

    /**
     * -1 means no license type or pay mode chosen; both are reset at the start of every selection
     * flow.
     */
    private static int selectedLicType = -1;
    private static int selectedPayMode = -1;
    private static int dispPayModeCount = 0;
    private static boolean directPay = false;
    /**
     * Screen shown before a direct payment, restored by displayLicOptions when directPay is set.
     */
    public static Displayable prevDisplay = null;
    /**
     * Set by makePayment(int, String) and used by getAppName in place of the application's name
     * when the chosen type is on-demand (id 3).
     */
    private static String pendingAppName = null;

    public PaymentManager() {
    }

    public void processPayment() {
        displayLicenseOptions();
    }

    /**
     * Takes an index into getLicenseTypes, not a type id. Saves the current screen and marks
     * direct pay, so backing out returns there instead of to the license list.
     */
    static void selectLicType(int selectedLicType) {
        prevDisplay = MicroUi.getCurrentDisplay();
        directPay = true;
        PaymentManager.selectedLicType = selectedLicType;
        PaymentManager.selectedPayMode = -1;
        dispPayModeCount = 0;
        LicenseType licenseType = LmController.getAppConfig().getLicenseTypes()[PaymentManager.selectedLicType];
        if (licenseType.getId() == 100) {
            (new RegCodePayment()).showRegForm();
            return;
        } else if (licenseType.getId() == 4) {
            if (licenseType.isServerBased()) {
                showServerPayment();
                return;
            } else {
                LMTrialUtil.activateTrialLicense(PaymentManager.selectedLicType);
                return;
            }
        } else {
            (new PaymentOptionsUi()).displayPayModes(selectedLicType);
        }
    }

    /**
     * Starts the payment for the on-demand license type of the given content.
     * @param contId Content Id needs to be make payment for.
     * @param appName Application name which will be shown in the Payment UI
     */
    public void makePayment(int contId, String appName) {
        // A content id of 0 or less, or no on-demand (id 3) type for that content, is reported to
        // the midlet as status 3 (invalid content) on a separate thread.
        if (contId > 0) {
            pendingAppName = appName;
            LicenseType[] licTypes = LmController.getAppConfig().getLicenseTypes();
            int onDemandIndex = -1;
            // Takes the first on-demand type whose content id matches; content 7 matches only a
            // type with id 3 and content id 7.
            for (int i = 0; i < licTypes.length; i++) {
                LicenseType lt = licTypes[i];
                if (lt.getId() == 3) {
                    if (lt.getContentId() == contId) {
                        onDemandIndex = i;
                        break;
                    }
                }
            }
            if (onDemandIndex >= 0) {
                selectLicType(onDemandIndex);
                return;
            } else {
                notifyInvalidContent();
                return;
            }
        }

        notifyInvalidContent();
    }

    private void notifyInvalidContent() {
        new InvalidContentStatusThread().start();
    }

    public void displayLicenseOptions() {
        directPay = false;
        this.selectedLicType = -1;
        this.selectedPayMode = -1;
        dispPayModeCount = 0;
        (new LicenseOptionsUi()).displayLicTypes();
    }

    public static void setSelectedLicType(int selectedLicType) {
        PaymentManager.selectedLicType = selectedLicType;
    }

    public static void setSelectedPayMode(int selectedPayMode) {
        PaymentManager.selectedPayMode = selectedPayMode;
    }

    /**
     * Pay mode id 3 needs an operator code from the device detector, otherwise an alert is shown
     * instead; id 4 builds a card payment; 20 and 21 are handled alike. When the chosen type has
     * no pay mode at the selected index, only a trial type (id 4) goes ahead, through the server
     * or by local activation.
     */
    public static void makePayment() {
        LicenseType licenseType = LmController.getAppConfig().getLicenseType(selectedLicType);
        PayMode pm = licenseType.getPayMode(selectedPayMode);
        Payment payment = null;
        if (pm != null) {
            int paymentId = pm.getId();
            DeviceCapabilityIntf dc = DeviceAdapterFactory.getDeviceCapabilityDetector();
            switch (paymentId) {
                case 3:
                    String opCode = dc.getOprInfo();
                    if (opCode != null && !opCode.equals("")) {
                        payment = new SmsPayment(licenseType, pm);
                    } else {
                        MicroUi.saveCurrDispl();
                        String message = I18nSupport.getMessage("309");
                        LmAlert alert = new LmAlert(I18nSupport.getMessage("122"), message, null, AlertType.CONFIRMATION);
                        alert.setTimeout(Alert.FOREVER);
                        alert.addCommand(new Command(I18nSupport.getMessage("101"), Command.OK, 1));
                        alert.setCommandListener(new BackCommandListener());
                        MicroUi.show(alert);
                    }
                    break;
                case 4:
                    payment = new CreditCardPayment(getAppName(), licenseType, selectedPayMode);

                    break;
                // Ids 20 and 21 both use OxiSmsPayment.
                case 20:
                    payment = new OxiSmsPayment(licenseType, pm);

                    break;
                case 21:
                    payment = new OxiSmsPayment(licenseType, pm);

                    break;
            }
            try {
                payment.makePay();
            } catch (Exception e) {
            }
        } else {
            if (licenseType.getId() == 4 && licenseType.isServerBased()) {
                showServerPayment();
            } else if (licenseType.getId() == 4 && !licenseType.isServerBased()) {
                LMTrialUtil.activateTrialLicense(selectedLicType);
            }
        }
    }

    public static int getSelectedLicType() {
        return selectedLicType;
    }

    public static int getSelectedPayMode() {
        return selectedPayMode;
    }

    /**
     * Always resumes through the SMS pay mode (id 3) with the saved count of sent SMS, request id
     * and port.
     */
    static void resumeSmsPayment(int smsSent, LicenseType licenseType, String requestId, int port) {
        PayMode pm = licenseType.getPayModeById(3);
        SmsPayment smsPayment = new SmsPayment(licenseType, pm);
        smsPayment.restoreState(smsSent, requestId, port);
    }

    public static int getDispPayModeCount() {
        return dispPayModeCount;
    }

    public static void setDispPayModeCount(int cnt) {
        dispPayModeCount = cnt;
    }

    public static boolean isDirectPay() {
        return directPay;
    }

    /**
     * After a direct payment the previous screen comes back; otherwise the selection state is
     * cleared and the license list is shown again.
     */
    public static void displayLicOptions() {
        if (directPay) {
            MicroUi.setDisplay(prevDisplay);
        } else {
            directPay = false;
            selectedLicType = -1;
            selectedPayMode = -1;
            dispPayModeCount = 0;
            (new LicenseOptionsUi()).displayLicTypes();
        }
    }

    /**
     * For an on-demand type the app name given to makePayment replaces the application's own name;
     * selectedLicType must be a valid index here.
     */
    public static String getAppName() {
        String name = LmController.getAppName();
        if (LmController.getAppConfig().getLicenseType(selectedLicType).getId() == 3) {
            name = pendingAppName;
        }
        return name;
    }

    /**
     * Saves the current screen so it can be restored, then runs the server request on its own
     * UpdateThread.
     */
    private static void showServerPayment() {
        MicroUi.saveCurrDispl();
        (new UpdateThread()).start();
    }
}
