/*
 * Supplies license data for a free license without reading or generating a rights object. The AID
 * and developer id come from the license manager when constructed, and the reseller id comes from
 * the caller. Every other value is a fixed constant: both dates are zero, there is no
 * subscription, and it never reports expiry.
 */
package com.ellavik.drm;

import com.ellavik.LicenseInfo;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

/**
 * The class to represent the null(Gratis) RO without generating one.
 * 
 */
public class LmTempRO implements LicenseInfo {

	private String aid;

	private String developerId;

	private String resellerId;

	private String licenseCode = "000000000000";

	private int licenseType = 15;

	public LmTempRO(String resellerId) {
		LmDataAccessIntf dataAccess = LmController.getLicenseManager();
		this.aid = dataAccess.getAid();
		this.developerId = dataAccess.getDid();
		this.resellerId = resellerId;
	}

	public String getAID() {
		return aid;
	}

	public String getDeveloperID() {
		return developerId;
	}

	public String getResellerID() {
		return resellerId;
	}

	public long getCreatedDate() {
		return 0L;
	}

	public long getExpiryDate() {
		return 0L;
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public boolean getSubscription() {
		return false;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public boolean isExpired() {
		return false;
	}

}
