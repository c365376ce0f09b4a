package com.ellavik.drm;

import com.ellavik.adapter.DeviceAdapterFactory;
import com.ellavik.adapter.DeviceCapabilityIntf;
import com.ellavik.conn.ConnUtility;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A rights object read from local storage; it is decrypted and parsed from a
 * signed record and can be written back to a stream.
 */

final class RightsObject implements LmROIntf {

	private String rightsId;

	private String productName;

	private String resellerId;

	private String appCode;

	private String contVer;

	private String applicationId;

	private String imei;

	private String imsi;

	private String bma;

	private String smsc;

	private String licenseCode;

	private String licType;

	private String createdDate;

	private String expiryDate;

	private String licDays;

	private String subsEDate;

	private String extraData;

	private String developerId;

	boolean temp = false;

	boolean trusted = false;

	private boolean expired = false;

	public RightsObject() {
		developerId = LmController.getLicenseManager().getDid();
	}

	/**
	 * @return the contVer
	 */
	public final String getContVer() {
		return contVer;
	}

	/**
	 * @return the expiryDate
	 */
	public final long getExpiryDate() {
		if ("null".equals(expiryDate))
			return 0L;
		else
			return Long.parseLong(expiryDate);
	}

	/**
	 * @return the licType
	 */
	public final int getLicType() {
		return Integer.parseInt(licType);
	}

	/**
	 * @return the createdDate
	 */
	public final long getCreatedDate() {
		return Long.parseLong(createdDate);
	}

	/**
	 * @return the licDays
	 */
	public final int getLicDays() {
		return Integer.parseInt(licDays);
	}

	/**
	 * @return the subsEDate
	 */
	public final long getSubsEDate() {
		if ("null".equals(subsEDate))
			return 0L;
		else
			return Long.parseLong(subsEDate);
	}

	/**
	 * @return the developer id
	 */
	public final String getDeveloperID() {
		return developerId;
	}

	/**
	 * @return the licenseCode
	 */
	public final String getLicenseCode() {
		return licenseCode;
	}

	/**
	 * @return the imei
	 */
	public final String getImei() {
		return imei;
	}

	/**
	 * @return the imsi
	 */
	public final String getImsi() {
		return imsi;
	}

	/**
	 * @return the smsc
	 */
	public final String getSmsc() {
		return smsc;
	}

	/**
	 * @return the bma
	 */
	public final String getBma() {
		return bma;
	}

	/**
	 * Read the RO from stream using the signature.
	 * 
	 * @param contentKey
	 * @param keySign
	 */
	public final boolean readRO(byte[] contentKey, byte[] keySign) {
		boolean rv = false;
		DeviceCapabilityIntf dadf = DeviceAdapterFactory.getDeviceCapabilityDetector();
		String rsde = dadf.getDeviceInfo();
		String oper = dadf.getOprInfo();
		LmDataAccessIntf lmModel = LmController.getLicenseManager();

		if (oper == null || oper.length() == 0) {
			String imsi = lmModel.getIMSI();
			if (imsi == null || "null".equals(imsi)) {
				String smsc = lmModel.getSMSC();
				if (smsc == null || "null".equals(smsc)) {
				}

			}
		}
		if (temp) {
			rv = readRecord(contentKey);
		} else {
			boolean v = RsaSignatureUtil.verifySignature(contentKey, keySign);
			if (v) {
				rv = readRecord(contentKey);
			}
		}
		return rv;
	}

	/**
	 * Decrypt the RO record and read its fields.
	 * 
	 * @param contentKey
	 */
	private boolean readRecord(byte[] contentKey) {
		boolean result = false;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			CryptoEngine cryptoEngine = new CryptoEngine();
			contentKey = cryptoEngine.decrypt(contentKey);

			bais = new ByteArrayInputStream(contentKey, 0, contentKey.length);
			dis = new DataInputStream(bais);
			rightsId = dis.readUTF();
			productName = dis.readUTF();
			resellerId = dis.readUTF();
			appCode = dis.readUTF();
			contVer = dis.readUTF();
			setApplicationID(dis.readUTF());
			imei = dis.readUTF();
			imsi = dis.readUTF();
			bma = dis.readUTF();
			smsc = dis.readUTF();
			this.setLicenseCode(dis.readUTF());
			this.setLicType(dis.readUTF());
			this.setCreatedDate(dis.readUTF());
			this.setExpiryDate(dis.readUTF());
			licDays = dis.readUTF();
			this.setSubsEDate(dis.readUTF());
			extraData = dis.readUTF();
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			ConnUtility connUtility = new ConnUtility();
			connUtility.closeInputStream(dis);
			connUtility.closeInputStream(bais);
		}
		return result;
	}

	/**
	 * @return the resellerId
	 */
	public final String getResellerID() {
		return resellerId;
	}

	/**
	 * @param rightsId
	 *            the rightsId to set
	 */
	public final void setRightsId(String rightsId) {
		this.rightsId = rightsId;
	}

	/**
	 * @param productName
	 *            the productName to set
	 */
	public final void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @param resellerId
	 *            the resellerId to set
	 */
	public final void setResellerID(String resellerId) {
		this.resellerId = resellerId;
	}

	/**
	 * @param appCode
	 *            the appCode to set
	 */
	public final void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * @param contVer
	 *            the contVer to set
	 */
	public final void setContVer(String contVer) {
		this.contVer = contVer;
	}

	/**
	 * @param applicationId
	 *            the applicationId to set
	 */
	public final void setApplicationID(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * @param imei
	 *            the imei to set
	 */
	public final void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * @param imsi
	 *            the imsi to set
	 */
	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * @param bma
	 *            the bma to set
	 */
	public final void setBma(String bma) {
		this.bma = bma;
	}

	/**
	 * @param smsc
	 *            the smsc to set
	 */
	public final void setSmsc(String smsc) {
		this.smsc = smsc;
	}

	/**
	 * @param licenseCode
	 *            the licenseCode to set
	 */
	public final void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	/**
	 * @param licType
	 *            the licType to set
	 */
	public final void setLicType(String licType) {
		this.licType = licType;
	}

	/**
	 * @param createdDate
	 *            the createdDate to set
	 */
	public final void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @param expiryDate
	 *            the expiryDate to set
	 */
	public final void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * @param subsEDate
	 *            the subsEDate to set
	 */
	public final void setSubsEDate(String subsEDate) {
		this.subsEDate = subsEDate;
	}

	/**
	 * @param extraData
	 *            the extraData to set
	 */
	public final void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	/**
	 * @param licDays
	 *            the licDays to set
	 */
	public final void setLicDays(String licDays) {
		this.licDays = licDays;
	}

	/**
	 * @param resellerCode
	 *            the resellerCode to set
	 */
	public final void setResellerCode(String resellerCode) {
		resellerId = resellerCode;
	}

	/**
	 * Get the AID which is composed of application id and application code.
	 */
	public final String getAID() {
		return new StringBuffer().append(applicationId).append(appCode)
				.toString();
	}

	/**
	 * Write the contents to a stream.
	 * 
	 * @param dout
	 * @throws IOException
	 */
	public final void writeTo(DataOutputStream dout) throws IOException {
		dout.writeUTF(rightsId);
		dout.writeUTF(productName);
		dout.writeUTF(getResellerID());
		dout.writeUTF(appCode);
		dout.writeUTF(contVer);
		dout.writeUTF(applicationId);
		dout.writeUTF(imei);
		dout.writeUTF(imsi);
		dout.writeUTF(bma);
		dout.writeUTF(smsc);
		dout.writeUTF(licenseCode);
		dout.writeUTF(licType);
		dout.writeUTF(createdDate);
		dout.writeUTF(expiryDate);
		dout.writeUTF(licDays);
		dout.writeUTF(subsEDate);
		dout.writeUTF(extraData);
	}

	public final boolean isNew() {
		return trusted;
	}

	public final boolean getSubscription() {
		if (subsEDate == null || "null".equals(subsEDate))
			return false;
		return true;
	}

	public final int getLicenseType() {
		return getLicType();
	}

	public final boolean isExpired() {
		return expired;
	}

	public final void setExpired(boolean isExpired) {
		expired = isExpired;
	}

}
