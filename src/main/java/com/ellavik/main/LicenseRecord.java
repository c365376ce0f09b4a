/*
 * Holds one license's identity, device and timing values as strings and moves them to and from a
 * data stream. The constructor fills identity and device fields from the license manager and
 * config reader, and setters later add the license code, dates, type, priority and extra data.
 * writeTo emits the fields in a fixed order and readFrom reads them back in that same order, so
 * the two must always change together. Numeric getters parse the stored strings on each call, so a
 * non-numeric value only fails when it is read.
 */
package com.ellavik.main;

import com.ellavik.drm.LmROIntf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * LicenseRecord: this is implementation of LMRO and also used for loading and saving license records.
 * 
 */
final class LicenseRecord implements LmROIntf {
	private String applicationId;
	private String developerId;
	private String resellerId;
	private String imei;
	private String imsi;
	private String bma;
	private String smscNumber;
	private String licenseCode;
	private String licType=String.valueOf(4);
	private String createdDate;
	private String expiryDate;
	private boolean expired;

	/**
	 * Kept apart from applicationId and only used for serialization; together they make up the
	 * full application id.
	 */
	private String aidPrefix;
	private String contVer = "1.0";
	private int priority;
	private String licDays;
	/**
	 * Package-visible so other classes here can change it directly; it is written as an int.
	 */
	int flags;

	private String extraData;

	public LicenseRecord() {
		this.flags = 0;
		this.priority = 0;

		this.licDays = "1";
		this.expired = false;
		this.contVer = "1.0";
		LmDataAccessIntf localLM = LmController.getLicenseManager();
		String aid = localLM.getAid();
		// Assumes the application id has at least three characters, e.g. "ABC123" gives the prefix
		// "ABC" and applicationId "123"; a shorter id makes substring throw.
		this.aidPrefix = aid.substring(0, 3);
		this.developerId = localLM.getDid();
		this.resellerId = LmController.getConfigReader().rid;
		this.applicationId = aid.substring(3);
		String tempIMEI = localLM.getIMEI();
		// A missing device value is stored as the text "null" rather than null, so writeUTF always
		// gets a string for these four fields.
		this.imei = tempIMEI == null ? "null" : tempIMEI;
		String tempIMSI = localLM.getIMSI();
		this.imsi = tempIMSI == null ? "null" : tempIMSI;
		String tempBMA = localLM.getBMA();
		this.bma = tempBMA == null ? "null" : tempBMA;
		String tempSmsc = localLM.getSMSC();
		this.smscNumber = tempSmsc == null ? "null" : tempSmsc;
	}

	public final void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public final void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	public final void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public final void setLicType(String licType) {
		this.licType = licType;
	}

	public final void setSubsEDate(String subscriptionExpDate) {
	}

	public final void setApplicationID(String applicationId) {
		this.applicationId = applicationId;
	}

	public final void setResellerID(String resellerId) {
		this.resellerId = resellerId;
	}

	public final String getAID() {
		return this.applicationId;
	}

	public final String getDeveloperID() {
		return this.developerId;
	}

	public final String getResellerID() {
		return this.resellerId;
	}

	public final String getContVer() {
		return this.contVer;
	}

	public final String getImei() {
		return this.imei;
	}

	public final String getImsi() {
		return this.imsi;
	}

	public final String getBma() {
		return this.bma;
	}

	public final String getSmsc() {
		return this.smscNumber;
	}

	public final long getSubsEDate() {
		return 0;
	}

	public final int getLicDays() {
		// Throws NumberFormatException if licDays is not a plain integer; the constructor's
		// default "1" gives 1.
		return Integer.parseInt(licDays);
	}

	public final long getCreatedDate() {
		// createdDate has no default, so this throws until setCreatedDate or readFrom has supplied
		// a number.
		return Long.parseLong(createdDate);
	}

	public final long getExpiryDate() {
		// Both a real null and the text "null" mean no expiry and give 0; any other value must
		// parse as a long.
		return (expiryDate == null || "null".equals(expiryDate) ? 0L : Long.parseLong(expiryDate));
	}

	public final int getLicType() {
		return Integer.parseInt(licType);
	}

	public final int getLicenseType() {
		return Integer.parseInt(licType);
	}
	public final boolean isExpired() {
		return this.expired;
	}

	public final String getLicenseCode() {
		return this.licenseCode;
	}

	public final boolean getSubscription() {
		return false;
	}

	public final void setExpired(boolean state) {
		this.expired = state;
	}

	/**
	 * Every string field must be non-null here, since DataOutputStream.writeUTF throws on null;
	 * the sequence is the stored layout that readFrom expects.
	 */
	public final void writeTo(DataOutputStream os) throws IOException {
		os.writeUTF(aidPrefix);
		os.writeUTF(developerId);
		os.writeUTF(resellerId);
		os.writeUTF(applicationId);
		os.writeUTF(imei);
		os.writeUTF(imsi);
		os.writeUTF(bma);
		os.writeUTF(smscNumber);
		os.writeUTF(licType);
		os.writeUTF(createdDate);
		os.writeUTF(expiryDate);
		os.writeUTF(licDays);
		os.writeBoolean(expired);
		os.writeInt(flags);
		os.writeInt(priority);
		os.writeUTF(extraData);
	}

	public static LicenseRecord readFrom(DataInputStream in) {
		// The constructor runs first and queries the license manager, then every field it set is
		// overwritten from the stream.
		LicenseRecord record = new LicenseRecord();
		try {
			record.aidPrefix = in.readUTF();
			record.developerId = in.readUTF();
			record.resellerId = in.readUTF();
			record.applicationId = in.readUTF();
			record.imei = in.readUTF();
			record.imsi = in.readUTF();
			record.bma = in.readUTF();
			record.smscNumber = in.readUTF();
			record.licType = in.readUTF();
			record.createdDate = in.readUTF();
			record.expiryDate = in.readUTF();
			record.licDays = in.readUTF();
			record.expired = in.readBoolean();
			record.flags = in.readInt();
			record.priority = in.readInt();
			record.extraData = in.readUTF();
		} catch (Exception e) {
			// Any read error, including a stream that ends early, returns null instead of a
			// half-filled record, so callers must check for null.
			record = null;
		}
		return record;
	}

	public final boolean readRO(byte[] rights, byte[] signature) {
		return false;
	}

	public final String getExtraData() {
		// Maps both null and the text "null" to "0", so callers always get a non-null value.
		if(extraData!=null && !"null".equals(extraData)) return extraData;
		else return "0";
	}

	public final void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public final int getPriority() {
		return priority;
	}

	public final boolean isNew() {
		return false;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

}
