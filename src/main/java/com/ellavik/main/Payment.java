package com.ellavik.main;

import com.ellavik.conf.LicenseType;
import com.ellavik.conf.PayMode;

import javax.microedition.lcdui.CommandListener;

/**
 * One payment method (SMS, credit card, registration code) for a licence type.
 */
public interface Payment extends CommandListener {

    public String getVersion();

    /** Starts the payment, usually by showing its first screen. */
    public void makePay();

    public String generatePayload(String data);

    public int processPay();

    /** Pays with the details entered on the card form. */
    public void processPay(String cardNumber, String cvc, String expMonth, String expYear);

    /** Sends the licence by e-mail after a card payment. */
    public void processEmail(String holderName, String email);

    public LicenseType getLicenseType();

    public PayMode getPayMode();
}
