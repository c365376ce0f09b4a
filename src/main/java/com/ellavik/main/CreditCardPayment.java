/*
 * Runs a credit-card license purchase and then sends order details to the server. makePay shows
 * the card input screen from CreditCardUi, which receives this object. processPay stores the card
 * fields and starts run on a new thread, which posts them with device data to the payment gateway
 * URL and passes any reply bytes to DataCallbackThread. handleResponse splits a
 * semicolon-separated reply, starts LicenseParseThread for license data, then shows the result,
 * returns to card input, opens the email screen or notifies the midlet. processEmail reuses run
 * against the server URL, with the shared payFlow flag choosing which parameters run sends.
 */
package com.ellavik.main;

import com.ellavik.LicenseManagerIntf;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PayMode;
import com.ellavik.conn.SecureConnection;
import com.ellavik.drm.LmDrmVerifierIntf;
import com.ellavik.exception.LmException;
import com.ellavik.i18n.I18nSupport;
import com.ellavik.main.ui.AlertUtility;
import com.ellavik.main.ui.CreditCardUi;
import com.ellavik.ui.LmAlert;
import com.ellavik.ui.LmForm;
import com.ellavik.ui.LmGauge;
import com.ellavik.ui.MicroUi;
import com.ellavik.util.CurrencyFormatter;
import com.ellavik.util.DateFormatter;
import com.ellavik.util.StringTokenizer;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.bouncycastle.util.encoders.Base64;

/**
 * This class implements the Payment interface and generates request to PG server for credit card payment & handles the response from PG server
 * 
 *
 */
final class CreditCardPayment implements Payment, Runnable {

	//PayMode to be used for payment
	private PayMode payMode;

	//LicenseType to be purchased		
	private LicenseType licenseType;

	//Product Name
	private String productName;

	//Protocol Version 
	private static String protocolVersion = "20";

	/**
	 * The card fields are set by processPay and read only by fillPGWParameters on the worker
	 * thread that processPay starts.
	 */
	private String cardNumber;

	private String cvc;

	private String expMonth;

	private String expYear;

	/**
	 * Set from token 1 of a successful reply in handleResponse and later sent as order_number by
	 * fillEmailParameters; it stays null until such a reply arrives.
	 */
	private String orderNumber;

	/**
	 * holderName and emailAddress are set by processEmail and sent by fillEmailParameters.
	 */
	private String holderName;

	private String emailAddress;

	/**
	 * Chooses run's branch: true sends card parameters to the gateway, false sends order and email
	 * parameters; processPay and processEmail set it before starting the thread.
	 */
	private boolean payFlow = true;

	/**
	 * The URL run connects to: the gateway URL from processPay, or the server URL from
	 * processEmail.
	 */
	private String pgwUrl;

	/**
	 * Created once here; run reuses its input form for the connecting screen and for error
	 * recovery.
	 */
	private CreditCardUi creditCardUi;

	/**
	 * Constructor
	 * @param productName Product Name
	 * @param licenseType LicenseType to be purchased
	 * @param index PayMode Index to be used for payment 
	 */
	public CreditCardPayment(String productName, LicenseType licenseType, int index) {
		this.licenseType = licenseType;
		// The pay mode is picked from the license type by index, so licenseType must be non-null
		// or this line throws NullPointerException.
		this.payMode = licenseType.getPayMode(index);
		this.productName = productName;
		creditCardUi=new CreditCardUi(this);
	}

	/**
	 * returns protocol version
	 */
	public final String getVersion() {
		// The same static value is also sent as the "version" parameter by fillDeviceParameters.
		return protocolVersion;
	}

	/**
	 * Make payment through credit card
	 */
	public final void makePay() {
		// Only shows the input screen; nothing is sent until processPay is called with the card
		// details.
		creditCardUi.dispCCInputUI();
	}

	/**
	 * Not used by this payment type
	 */
	public final int processPay() {
		return 0;
	}

	/**
	 * Not used by this payment type
	 */
	public final void commandAction(Command command, Displayable disp) {

	}

	/**
	 * Not used by this payment type
	 */
	public final String generatePayload(String transactionState) {
		return "";
	}

	/**
	 * Handles the response from PG server
	 */
	public final void handleResponse(byte[] responseByte) {

		String responseString=null;
		LmForm form=null;
		int responseCode;
		String temp;
		String str;
		LmAppConfigIntf appConfig=LmController.getAppConfig();
		// Splits the reply on ';' into a Vector so that fields can be read by position; token 0
		// must parse as an int or NumberFormatException is thrown.
		StringTokenizer stringTokenizer = new StringTokenizer(
				new String(responseByte), ";");
		Vector tokensVec = new Vector();
		while(stringTokenizer.hasMoreTokens()){
			tokensVec.addElement(stringTokenizer.nextToken());
		}
		responseCode = Integer.parseInt(((String) tokensVec.elementAt(0)));
		// License data is read for code 0, or for code 9 when the license type id is not 3. It is
		// the element two places after the "RO" token: for "0;a;RO;b;LIC" it is "LIC". If "RO" is
		// absent, indexOf gives -1 and element 1 is read.
		if (0 == responseCode||(9==responseCode && licenseType.getId() != 3)) {
			responseString = (String) tokensVec.elementAt(tokensVec.indexOf("RO") + 2);
			// Decoding and parsing run on a separate LicenseParseThread, so this method goes on to
			// the UI without waiting for them.
			byte[] licenseBytes=Base64.decode(responseString);
			new LicenseParseThread(licenseBytes).start();
		}
		// Codes other than 0 and 10 only produce alerts. Code 9 gets an OK alert, codes 1, 2, 3, 7
		// and 8 map to message keys, and any other code shows nothing.
		if (responseCode != 0 && 10 != responseCode) {
			if (9 == responseCode) {
				MicroUi.setPreviousDisplay();
				MicroUi.blockAndReadCommand(AlertUtility.displayAlertWithOk(null, I18nSupport.getMessage("218")));
			} else {
				MicroUi.setPreviousDisplay();
				switch (responseCode) {
				case 1:
					str = "213";
					break;
				case 2:
					str = "210";
					break;
				case 3:
					str = "220";
					break;

				case 7:
				case 8:
					str = "217";
					break;

				default:
					str = null;
				}
				if (str != null) {
					MicroUi.showAndWaitCommand(AlertUtility.displayAlertWithBack(null, I18nSupport.getMessage(str)),
							MicroUi.BACK);
				}
			}
		} else {
			// Success branch for codes 0 and 10. Tokens 1 to 8 and token 12 hold the order number,
			// the amounts, the currency and the expiry.
			orderNumber = (String) tokensVec.elementAt(1);
			String formatedAmount=null;
			String formatedVatAmt=null;
			CreditCardUi creditCardUi = new CreditCardUi(this);
			String[]args=new String[6];args[0]=productName;
			CurrencyFormatter currencyFormatter =new CurrencyFormatter();
			int ledVatAmt=Integer.parseInt((String)tokensVec.elementAt(2));
			String strDotEuro=(String)tokensVec.elementAt(3);
			int decVatAmt=Integer.parseInt((String)tokensVec.elementAt(4));

			// Each amount arrives as an integer part and a decimal part. For tokens 5=12 and 7=99,
			// formatCurrencyValue receives 12 and 99 with the country separator.
			int orderAmt=Integer.parseInt((String)tokensVec.elementAt(5));
			String strDotOrder=(String)tokensVec.elementAt(6);
			int decOrderAmt=Integer.parseInt((String)tokensVec.elementAt(7));

			formatedVatAmt=currencyFormatter.formatCurrencyValue(ledVatAmt, decVatAmt, appConfig.getCountry().getSeparator(),appConfig.getEuroCurrency());

			StringBuffer buffer = new StringBuffer();	
			buffer.append(currencyFormatter.formatCurrencyValue(orderAmt, decOrderAmt, appConfig.getCountry().getSeparator(),appConfig.getCurrency()));


			// When the configured currency code is not "EUR", " = " and the euro amount from
			// tokens 2 and 4 are appended, so the message shows both prices. For EUR only the
			// order amount appears.
			if(!(appConfig.getCurrency().getCurrency().equals("EUR")))
			{
				buffer.append(" ");
				buffer.append("=");
				buffer.append(" ");
				buffer.append(formatedVatAmt);
			}
			formatedAmount=buffer.toString();


			String strCurrency= (String)tokensVec.elementAt(8);
			String currency=currencyFormatter.formatCurrWithOutConv(strCurrency,null);	

			args[1]=formatedAmount;
			args[2]=currency;
			// Token 12 is read as milliseconds and formatted as the license expiry date.
			long expiryMillis=Long.parseLong((String)tokensVec.elementAt(12));

			String expDate=new DateFormatter().formatDate(expiryMillis);

			args[3]=expDate;

			MicroUi.setPreviousDisplay();

			buffer.setLength(0);
			buffer.append(I18nSupport.getMessage("300"));
			buffer.append(" ");
			buffer.append(I18nSupport.getMessage("216", args, null));
			str = buffer.toString();

			temp = I18nSupport.getMessage("229", new String[]{licenseType.toString(false)}, null);
			String orderNumberLine=I18nSupport.getMessage("230", new String[]{(String) tokensVec.elementAt(1)}, null);		

			form=new LmForm(I18nSupport.getMessage("122"));
			form.addCommand(MicroUi.OK);
			// For license type id 3 the order-number line replaces the license-type line; for
			// other types both lines are shown.
			if(licenseType.getId()==3){
				temp=orderNumberLine;
				form.append(str+temp);
			}else{
				form.append(str+temp+orderNumberLine);
			}
			MicroUi.showAndReadCommand(form);

			// For every type except id 3, the email screen follows the confirmation form with
			// empty default values.
			if(licenseType.getId()!=3){
				creditCardUi.dispEmailUi("","");
			}
		}
		// Codes 1, 2, 3, 7 and 8 send the user back to card input to retry.
		if(responseCode==1||responseCode==2||responseCode==3||responseCode==7||responseCode==8){
			creditCardUi.dispCCInputUI();
		}else{
			
			// For license type id 3 the midlet gets status 0 on success and 1 for any other code
			// (for example, 9 becomes 1), and the method returns.
			if(licenseType.getId()==3){
				if(responseCode==0){
					responseCode=0;
				}else{
					responseCode=1;
				}
				((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(responseCode);
				return;
			}

			// Every nonzero code that reaches this point, such as 9, 10 or an unmapped code,
			// restarts the midlet. Code 0 skips this step.
			if(responseCode!=0 || 9==responseCode){
				((LicenseManagerIntf) MicroUi.lmMidlet)._startApp();
			}
		}
	}


	/**
	 * Process credit card details
	 * 
	 * @param cardNumber
	 * @param cvc
	 * @param expMonth
	 * @param expYear
	 */
	public final void processPay(String cardNumber, String cvc, String expMonth,
			String expYear) {
		this.cardNumber=cardNumber;
		this.cvc=cvc;
		this.expMonth=expMonth;
		this.expYear=expYear;
		// Set before the thread starts so that run takes the card branch and posts to the gateway
		// URL read on the next line.
		payFlow=true;
		pgwUrl=LmController.getAppConfig().getPGWUrl();
		new Thread(this).start();
	}

	/**
	 * Return LicenseType of payment
	 */
	public final LicenseType getLicenseType() {
		return licenseType;
	}

	/**
	 * Return PayMode 
	 */
	public final PayMode getPayMode() {
		return payMode;
	}

	/**
	 * Creates Secure Connection and make the Data Connection to PG server 
	 */
	public final void run() {
		SecureConnection secureConnection = new SecureConnection(pgwUrl);
		// Saves the current screen so that later setPreviousDisplay calls can return to it.
		MicroUi.saveCurrDispl();
		try {			
			LmForm form;

			// The card branch passes the input form and the card-number field index to the
			// connecting screen; the email branch passes null and -1.
			if(payFlow){
				//Start prompting screen 
				form= AlertUtility.connectingGUi(secureConnection,creditCardUi.getCCInputUI(),creditCardUi.getCcNumFieldIndx(),I18nSupport.getMessage("157"),I18nSupport.getMessage("219"));
				//Fill credit card details
				fillPGWParameters(secureConnection);
			}else{
				//Start prompting alert
				form= AlertUtility.connectingGUi(secureConnection,null,-1,I18nSupport.getMessage("157"),I18nSupport.getMessage("219"));
				//Fill License Code
				fillEmailParameters(secureConnection);
			}
			// Element 1 of the connecting form is cast to LmGauge; a ClassCastException here falls
			// to the catch block below.
			LmGauge gauge = (LmGauge) form.get(1);
			gauge.startGauge();
			MicroUi.show(form);
			//Fill Device parameters
			fillDeviceParameters(secureConnection);
			//Make connection to PG server
			byte[] responseByte = secureConnection.doConnect();
			gauge.stopGauge();
			if(payFlow){
				//If response is null
				if (null == responseByte) {
					// With a null reply, status 1 shows alert "217" and returns, status 5 passes
					// without a message, and any other status throws into the catch block below.
					if(secureConnection.getStatus()==1){
						MicroUi.setPreviousDisplay();
						LmAlert alert = new LmAlert(I18nSupport
								.getMessage("157"), I18nSupport
								.getMessage("217"),
								null, AlertType.CONFIRMATION);
						MicroUi.showAndReadCommand(alert);
						return;
					}else if(secureConnection.getStatus()!=5){
						throw new LmException("Response is null");
					}

				} else {				
					// Start receiving progress Gauge
					LmGauge lMGauge = new LmGauge(null, false, 10, 2);
					LmAlert lMAlert = new LmAlert(null, I18nSupport
							.getMessage("124"), null,  AlertType.CONFIRMATION);
					lMAlert.setIndicator(lMGauge);
					lMAlert.setTimeout(Alert.FOREVER);
					lMGauge.startGauge();
					MicroUi.show(form);
					// The reply bytes and this object are handed to a DataCallbackThread.
					new DataCallbackThread(this, responseByte).start();
				}
			}
			else{
				// The email branch ignores the reply bytes. For license type id 3 it reports
				// status 0; for other types it restarts the midlet.
				if(licenseType.getId()==3){		
					((LicenseManagerIntf) MicroUi.lmMidlet)._notifyStatus(0);
				}else{
					((LicenseManagerIntf) MicroUi.lmMidlet)._startApp();
				}
				return;
			}
		} catch (Exception e) {
			//if payment error
			if(payFlow){
				//Display Exception Alert
				MicroUi.show(creditCardUi.getCCInputUI());
				// Only card-flow errors are shown, by returning to card input with alert "219";
				// email-flow errors show nothing.
				MicroUi.showAndReadCommand(new LmAlert(I18nSupport
						.getMessage("157"), I18nSupport
						.getMessage("219"),
						null, AlertType.CONFIRMATION));
			}
		} finally {
			// In finally, so the connection is released on the early returns and after exceptions
			// as well.
			secureConnection.releaseConn(false);
		}	

	}

	/**
	 * process the email 
	 * @param holderName
	 * @param emailAddress
	 */
	public final void processEmail(String holderName, String emailAddress) {
		try{
			// Clearing payFlow and switching to the server URL makes run send the order, license
			// and contact parameters instead of the card ones.
			this.payFlow=false;
			this.holderName=holderName;
			this.emailAddress=emailAddress;
			pgwUrl=LmController.getAppConfig().getServerUrl();
			new Thread(this).start();
		}catch(Exception e){
			// Shown if reading the config or starting the thread throws.
			MicroUi.showAndReadCommand(new LmAlert("", I18nSupport
					.getMessage("217"),
					null, AlertType.CONFIRMATION));
		}
	}

	/**
	 * Fill the keypair parameters to be send to PG server
	 * @param secureConnection
	 */
	private void fillPGWParameters(SecureConnection secureConnection){			
		LmAppConfigIntf appConfig=LmController.getAppConfig();
		CurrencyFormatter currencyFormatter =new CurrencyFormatter();
		secureConnection.setParameter("contentid", String.valueOf(licenseType.getContentId()));
		secureConnection.setParameter("exp_month",expMonth);
		secureConnection.setParameter("exp_year",expYear);
		secureConnection.setParameter("card_number",cardNumber);
		secureConnection.setParameter("cvc",cvc);
		secureConnection.setParameter("license_type",String.valueOf(licenseType.getId()));
		secureConnection.setParameter("currency",appConfig.getCurrency().getCurrency());
		secureConnection.setParameter("country",appConfig.getCountry().getCountryCode());
		// A base price is formatted with formatCurrency; any other price goes through
		// formatCurrWithOutConv.
		secureConnection.setParameter("price",payMode.isBasePrice() ? currencyFormatter.formatCurrency(payMode.getPrice()) : currencyFormatter.formatCurrWithOutConv(payMode.getPrice()));
		String appSpecficData=LmController.getAppSpecificData();
		// optParam1 is sent only when the app-specific data is non-null and non-empty.
		if(appSpecficData!=null && !appSpecficData.equals("")){
			secureConnection.setParameter("optParam1",appSpecficData);
		}
		// Subscriptions always send license_length 0; other license types send their own length.
		if(licenseType.isSubscription()){
			secureConnection.setParameter("license_length",String.valueOf(0));
		}else{
			secureConnection.setParameter("license_length",String.valueOf(licenseType.getLicLength()));
		}		

	}

	/**
	 * Fill keypair parameters to sent to to Email server
	 * @param secureConnection
	 */
	private void fillEmailParameters(SecureConnection secureConnection){			
		LmDrmVerifierIntf drmVerifier=LmController.getDrmVerifier();
		secureConnection.setParameter("order_number", orderNumber);
		// The license code comes from the DRM verifier's current license info.
		secureConnection.setParameter("license_code",drmVerifier.getLicenseInfo().getLicenseCode());
		secureConnection.setParameter("email_address", emailAddress);
		secureConnection.setParameter("holder_name", holderName);

	}

	/**
	 * Fill Handset parameters to sent to Email or PG server
	 * @param secureConnection
	 */
	private void fillDeviceParameters(SecureConnection secureConnection){
		DeviceCapabilityIntf devCapIf = DeviceAdapterFactory.getDeviceCapabilityDetector();
		LmAppConfigIntf appConfig=LmController.getAppConfig();
		secureConnection.setParameter("platform", devCapIf.getPlatformId());
		secureConnection.setParameter("client_build", "1114");
		String imei = devCapIf.getDeviceInfo();
		// Empty device info is sent as the text "null"; a null return would throw here at equals.
		if(imei.equals("")){
			imei = "null";
		}
		secureConnection.setParameter("imei", imei);
		secureConnection.setParameter("aid", LmController.getAppId());
		secureConnection.setParameter("version", protocolVersion);
		// Minutes since the epoch: 180000 ms / 60 / 1000 gives 3.
		secureConnection.setParameter("client_date", String.valueOf((System
				.currentTimeMillis()) / 60 / 1000));
		secureConnection.setParameter("rid", appConfig.getRID());
		String smsc = devCapIf.getSMSC();
		// A missing SMSC or IMSI is sent as the literal text "null", not left out.
		if (smsc == null) {
			smsc = "null";
		}
		secureConnection.setParameter("smsc", smsc);
		String imsi = devCapIf.getIMSI();
		if (imsi == null) {
			imsi = "null";
		}
		secureConnection.setParameter("imsi", imsi);
		secureConnection.setParameter("language",devCapIf.getLanguage());
	}
}
