package com.ellavik.main;

import com.ellavik.PurchaseItem;
import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.drm.LmROIntf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the licensing configuration and writes it out with toDataStream. tempCountry and
 * tempCurrency are never written, and usdCurrency is also left out.
 */
final class LicenseAppConfig implements LmAppConfigIntf{
	
	private Country country;
	private Country defaultCountry;
	
	private boolean usingDefaultCountry = false;
		
	//currency currently in use
	private Currency currency;
	
	private Currency euroCurrency;
	private Currency usdCurrency;
	
	private Currency tempCurrency;
	
	private LicenseTypeBasicInfo licenseTypeBasicInfo;
	
	private String fileVersion;
	private String contentVer;
	private String expiryDate;
		
	/**
	 * License Types
	 */
	private LicenseType[] licenseTypes;	
	
	private String ccmSelectedValue;
	private String ccmVisibleValue;
	private String ccmSupportedValue;
	
	private String serverUrl;
	private String pgwUrl;
	private String updateUrl;
	private String rid;
	private String smsc;
	private String agreementUrl;

	private boolean licenseTypesSorted = false;
	
	/**
	 * this method returns the current content version
	 * @returns String
	 */
	public final String getContentVer(){
		return contentVer;
	}	
	
	/**
	 * sets the basic license type info
	 * @param info the license type basic info
	 */
	public final void setLicenseTypeBasicInfo(LicenseTypeBasicInfo info){
		licenseTypeBasicInfo = info;		
	}
	
	public final Currency getCurrency(){		
		return currency;
	}
	
	/**
	 * returns the expiry data of the current config
	 * @returns String the expiry date
	 */
	public final String getExpiryDate() {
		return expiryDate;
	}	
	
	/**
	 * this method returns the file version
	 * @returns String
	 */
	public final String getFileVersion() {
		return fileVersion;
	}

	/**
	 * checks whether payment mode is CCM or not, selected
	 * @returns boolean
	 */
	public final boolean isCCMSelected(){
		return parseFlag(ccmSelectedValue);
	}

	/**
	 * checks whether payment mode is CCM or not, supported
	 * @returns boolean
	 */
	public final boolean isCCMSupported(){
		return parseFlag(ccmSupportedValue);
	}

	/**
	 * checks whether payment mode is CCM or not, visible
	 * @returns boolean
	 */
	public final boolean isCCMVisible(){
		return parseFlag(ccmVisibleValue);
	}
	
	/**
	 * sets the license types
	 * @param types the license types
	 */
	public final void setLicenseTypes(LicenseType[] types){
		licenseTypes = types;
	}
		
	/**
	 * Sorts on first access. The array is sorted in place, so the returned array is the same one
	 * held here.
	 */
	public final LicenseType[] getLicenseTypes(){
		if(!licenseTypesSorted)
			sortLicenseTypes();
		return licenseTypes;
	}

	/**
	 * Sorts by ascending display order and sets each item's id to its new position. licenseTypes
	 * must not be null. With zero or one entry the loop does nothing.
	 */
	private void sortLicenseTypes(){		
		for(int i=0;i<licenseTypes.length-1;i++){
			LicenseType type;
			licenseTypes[i].setItemId(i);
			for(int j=i+1;j<licenseTypes.length;j++){
				if(licenseTypes[i].getDispOrder() > licenseTypes[j].getDispOrder()){
					type = licenseTypes[i];
					licenseTypes[i] = licenseTypes[j];
					licenseTypes[i].setItemId(i);
					licenseTypes[j] = type;
					licenseTypes[j].setItemId(j);
				}
			}			
		}
		licenseTypesSorted = true;		
	}
	
	/**
	 * Sorts first, so items come out in display order. Without device info, only type 2 with a
	 * lowest price other than "0" is offered. Otherwise type 3 is never offered and type 100
	 * always is. Other types are offered only when their lowest price is not "0".
	 */
	public final PurchaseItem[] getPurchaseItems(){
		if(!licenseTypesSorted)
			sortLicenseTypes();
		Vector tmpItems = new Vector();
		
		String deviceInfo = DeviceAdapterFactory.getDeviceCapabilityDetector().getDeviceInfo();  
		
		if((deviceInfo==null)||(deviceInfo.equals(""))){
			for(int i=0;i<licenseTypes.length;i++){
				if((licenseTypes[i].getId() == 2) && (!licenseTypes[i].getLowestPrice().equals("0"))){
					tmpItems.addElement(licenseTypes[i]);		
				}
			}

		}else{
			for(int i=0;i<licenseTypes.length;i++){
				LmROIntf roInfo = LmController.getDrmVerifier().getLicenseInfo();			
				
				// Type 4 is offered only when getLicenseInfo returns null. It also needs either
				// server-based with AOTA other than 1, or not server-based with trial status 15.
				if(licenseTypes[i].getId() == 4){
					if((roInfo == null) &&( licenseTypes[i].isServerBased()) && (licenseTypeBasicInfo.getAOTA() !=1)){				
						tmpItems.addElement(licenseTypes[i]);
					}else if((roInfo == null) &&( !licenseTypes[i].isServerBased())){
						
						int tStatus = LMTrialUtil.getTrialStatus();				
						
						if (tStatus == 15){					
							tmpItems.addElement(licenseTypes[i]);
						}
					}
				}else if(licenseTypes[i].getId() == 100){
					tmpItems.addElement(licenseTypes[i]);
				}else if((licenseTypes[i].getId() != 3)&&(!licenseTypes[i].getLowestPrice().equals("0"))){
					tmpItems.addElement(licenseTypes[i]);
				}
			}
		}
		
		PurchaseItem[] items = new PurchaseItem[tmpItems.size()];
		tmpItems.copyInto(items);
		return items;
	}
	
	/**
	 * Searches in the current order without sorting. Returns the first entry with a matching id,
	 * or null if none matches.
	 */
	public final LicenseType getLicTypeById(int id){
		int i = 0;
		LicenseType type = null;
		while(i<licenseTypes.length){
			type = licenseTypes[i];
			if(type.getId() == id)
				break;
			else
				type = null;			
			i++;
		}
		return type;
	}
		
	/**
	 * sets the current country
	 * @param currCountry the current country
	 */
	public final void setCountry(Country currCountry){
		country = currCountry;
	}

	/**
	 * sets the current currency
	 * @param currency the current currency
	 */
	public final void setCurrency(Currency currency){
		this.currency = currency;
	}

	public final LicenseTypeBasicInfo getLicenseTypeBasicInfo(){
		return licenseTypeBasicInfo;
	}

	/**
	 * converts the class data in the form of byte array
	 * @returns byte[] the data in byte array
	 * @throws IOException is thrown in case of data stream errors
	 */
	public final byte[] toByteArray() throws IOException{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  	
		DataOutputStream dataOutputStream = new DataOutputStream (byteArrayOutputStream);  	
		toDataStream(dataOutputStream);
		byte pdu[] = byteArrayOutputStream.toByteArray();
		ConnUtility httpClient = new ConnUtility();
		httpClient.closeOutputStream(dataOutputStream);
		httpClient.closeOutputStream(byteArrayOutputStream);
		return pdu;		
	}

	/**
	 * converts the class data in the form of date output stream
	 * @param dataOutputStream the output stream to be used
	 * @throws IOException is thrown in case of data stream errors
	 */
	public final void toDataStream(DataOutputStream dataOutputStream) throws IOException{
		// The order of writes below is the stream format, so any reader must read the fields in
		// exactly this order. writeUTF throws on a null string, so every string field must be set
		// first.
		if(!licenseTypesSorted)
			sortLicenseTypes();
		
		/*
		 * Serialize licenseTypesSorted first
		 */
		dataOutputStream.writeBoolean(licenseTypesSorted);		
		
		//serialize the simple data members
		dataOutputStream.writeUTF(smsc);
		dataOutputStream.writeUTF(fileVersion);
		dataOutputStream.writeUTF(contentVer);
		dataOutputStream.writeUTF(expiryDate);
		dataOutputStream.writeUTF(rid);			
		dataOutputStream.writeUTF(updateUrl);					
		dataOutputStream.writeUTF(agreementUrl);

		dataOutputStream.writeUTF(ccmSupportedValue);
		dataOutputStream.writeUTF(ccmVisibleValue);
		dataOutputStream.writeUTF(ccmSelectedValue);			
		dataOutputStream.writeUTF(serverUrl);
		dataOutputStream.writeUTF(pgwUrl);
				

		//serialize the licesnse types basicinfo
		licenseTypeBasicInfo.toDataStream(dataOutputStream);

		//serialize current country
		if (country == null){
			// This is a field, so once true it stays true. It is written together with
			// defaultCountry.
			usingDefaultCountry = true;
			dataOutputStream.writeBoolean(usingDefaultCountry);
			defaultCountry.toDataStream(dataOutputStream);
		}	
		else{
			dataOutputStream.writeBoolean(usingDefaultCountry);
			country.toDataStream(dataOutputStream);
		}
		
		//serialize the array of license types
		int num = licenseTypes.length;
		// The count goes before the entries so a reader knows how many to read.
		dataOutputStream.writeInt(num);
		for(int i=0;i<num;i++){
			licenseTypes[i].toDataStream(dataOutputStream);
		}
		
		//serialize the currency details
		currency.toDataStream(dataOutputStream);
		euroCurrency.toDataStream(dataOutputStream);
	}

	/**
	 * sets the CCM visible flag value
	 * @param value the flag value
	 */
	public final void setCcmVisible(String value){
		ccmVisibleValue = value;
	}

	/**
	 * sets the CCM selected flag value
	 * @param value the flag value
	 */
	public final void setCcmSelected(String value){
		ccmSelectedValue = value;
	}

	/**
	 * sets the CCM supported flag value
	 * @param value the flag value
	 */
	public final void setCcmSupported(String value){
		ccmSupportedValue = value;
	}
	
	/**
	 * Only the exact string "1" counts as set. Null, "" and any other text give false.
	 */
	public static boolean parseFlag(String value){
		return "1".equals(value) ? true : false;
	}

	/**
	 * this method sets the content version
	 * @param value the content version
	 */
	public final void setContentVer(String value){
		contentVer = value;
	}
	
	/**
	 * sets the expiry date to the value provided
	 * @param date the expiry date
	 */
	public final void setExpiryDate(String date) {
		this.expiryDate = date;
	}

	/**
	 * sets the file version
	 * @param version is the new file version
	 */
	public final void setFileVer(String version) {
		fileVersion = version;		
	}
	
	
	/**
	 * sets the server url
	 * @param url is the new server url
	 */
	final void setServerUrl(String url) {
		
		serverUrl = url;
	}
	
	/**
	 * sets the PGW url 
	 * @param url the PGW url
	 */
	final void setPgwUrl(String url) {
		pgwUrl = url;		
	}
	
		
	/**
	 * returns the current server url
	 * @returns String the server url 
	 */
	public final String getServerUrl(){
		return serverUrl;
	}
	
	/**
	 * returns the current PGW url
	 * @returns String the PGW url 
	 */
	public final String getPGWUrl(){
		return pgwUrl;
	}
	
	/**
	 * Returns null when the array is null or empty, or when the index is at or past its length. No
	 * sort is triggered, so positions depend on whether sorting has already happened.
	 */
	public final LicenseType getLicenseType(int index){
		LicenseType type = null;
		if(licenseTypes !=null  && licenseTypes.length >0 && index<licenseTypes.length)
			type = licenseTypes[index];
		return type;
	}
	
	/**
	 * sets the RID to the value provided
	 * the RID
	 */
	public final void setRID(String RID) {
		this.rid = RID;
	}
	
	/**
	 * returns RID value
	 * @return String RID
	 */
	public final String getRID() {
		return rid;
	}	
	
	/**
	 * returns the Euro currency 
	 */
	public final Currency getEuroCurrency(){
		return euroCurrency;
	}
	
	/**
	 * sets the euro currency to the value provided
	 * @param currency is the euro currency
	 */
	
	public final void setEuroCurrency(Currency currency){
		euroCurrency = currency;
	}
	
	/**
	 * sets the default country
	 * @param country is the default country
	 */
	public final void setDefaultCountry(Country country){
		defaultCountry = country;
	}

	/**
	 * returns the current country
	 * @returns Country the current country
	 */
	public final Country getCountry(){
		// Falls back to the default country until a country is set.
		if(country == null){
			return defaultCountry;
		}
		return country;
	}

	/**
	 * The name comes from getCountry, so it is the default country's currency when no country is
	 * set.
	 */
	public final String getCurrName(){

		return getCountry().getCountryCurrency();
	}
	
	/**
	 * sets the SMSC of the country
	 * @param smsc the smsc to be used
	 */
	public final void setSMSC(String smsc){
		this.smsc = smsc;
	}
	
	
	/**
	 * returns the smsc of the country
	 * @returns String the smsc
	 */
	public final String getSMSC(){
		return smsc;
	}
	
	/**
	 * sets the url to be used for updation of app
	 * @param url the url to be used
	 */
	public final void setUpdateUrl(String url){
		updateUrl = url;
	}
	
	/**
	 * returns the url to be used for updation of app
	 * @returns String the url for updation
	 */
	public final String getUpdateUrl(){
		return updateUrl;
	}
	
	/**
	 * sets the agreement url 
	 * @param url the agreement url
	 */
	final void setAgreementUrl(String url){
		agreementUrl = url;
	}
	
	/**
	 * returns the agreement url 
	 * @returns String the agreement url 
	 */
	public final String getAgreementUrl(){
		return agreementUrl;
	}
	
	/**temporary country object.
	 * This is not serialized to config
	 */	
	private Country tempCountry;
	
	final void setTempCountry(Country country){
		tempCountry = country;
	}
	
	public final Country getTempCntry(){
		return tempCountry;
	}
	
	/**
	 * Copies the reference, so later changes through either field reach the same object.
	 */
	final void useTempCountry(){
		country = tempCountry;
	}
	
	final void setTempCurrency(Currency tempCurrency){		
		this.tempCurrency = tempCurrency;
	}
	
	final void useTempCurrency(){
		currency = tempCurrency;		
	}
	
	final void useEuroCurrency(){
		currency = euroCurrency;		
	}

	/**
	 * sets the usdCurrency
	 * @param usdCurrency
	 */
	public final void setUSDCurrency(Currency usdCurrency){
		this.usdCurrency = usdCurrency;
	}
	
	final void useUsdCurrency(){
		currency = usdCurrency;		
	}
	
	/**
	 * Passing true skips the next sort. The array must then already be in display order with item
	 * ids set.
	 */
	public final void setIsLicSorted(boolean isSorted){
		licenseTypesSorted = isSorted;
	}

}
