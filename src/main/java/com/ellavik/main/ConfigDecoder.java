package com.ellavik.main;

import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LicenseType;
import com.ellavik.conf.LicenseTypeBasicInfo;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.conf.PriceCategory;
import com.ellavik.conn.ConnUtility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class provides methods to convert the byte stream to license data object.
 * 
 */

class ConfigDecoder {

	protected ConfigDecoder() {
	}

	/**
	 * This method parses the stream and returns the application config
	 * 
	 * @param bytes
	 */
	protected static LmAppConfigIntf parseAppConfig(byte[] bytes) {
		LmAppConfigIntf config = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bis);
		config = readAppConfig(dis);
		ConnUtility cUtil = new ConnUtility();
		cUtil.closeInputStream(dis);
		cUtil.closeInputStream(bis);
		return config;
	}

	private static LmAppConfigIntf readAppConfig(DataInputStream dis) {
		LicenseAppConfig c = null;
		try {
			c = new LicenseAppConfig();
			c.setIsLicSorted(dis.readBoolean());
			c.setSMSC(dis.readUTF());
			c.setFileVer(dis.readUTF());
			c.setContentVer(dis.readUTF());
			c.setExpiryDate(dis.readUTF());
			c.setRID(dis.readUTF());
			c.setUpdateUrl(dis.readUTF());
			c.setAgreementUrl(dis.readUTF());
			c.setCcmSupported(dis.readUTF());
			c.setCcmVisible(dis.readUTF());
			c.setCcmSelected(dis.readUTF());
			c.setServerUrl(dis.readUTF());
			c.setPgwUrl(dis.readUTF());
			c.setLicenseTypeBasicInfo(LicenseTypeBasicInfo.fromDataStream(dis));
			// The flag decides whether the single country record is stored as the default country
			// or as the regular one.
			boolean defCountry = dis.readBoolean();

			if (defCountry) {
				c.setDefaultCountry(Country.fromDataStream(dis));
			} else {
				c.setCountry(Country.fromDataStream(dis));
			}

			// readCount bounds the array size before allocation.
			int size = readCount(dis);
			LicenseType[] licenseTypes = new LicenseType[size];
			for (int i = 0; i < size; i++) {
				licenseTypes[i] = LicenseType.fromDataStream(dis);
			}
			c.setLicenseTypes(licenseTypes);
			c.setCurrency(Currency.fromDataStream(dis));
			c.setEuroCurrency(Currency.fromDataStream(dis));
		} catch (IOException e) {
			c = null;
		}
		return c;
	}

	/*************************************
	 * READ UPDATE CHECK STREAM
	 ************************************/
	/**
	 * This method parses the stream and returns OperatorInfo
	 * 
	 * @param bytes
	 */

	protected static OperatorInfo parseUpdateInfo(byte[] bytes) {
		OperatorInfo ui = null;
		if (bytes != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bis);
			ui = readUpdateInfo(dis);
			ConnUtility cUtil = new ConnUtility();
			cUtil.closeInputStream(dis);
			cUtil.closeInputStream(bis);
		}
		return ui;
	}

	/**
	 * Rejects negative counts and counts above the bytes still available, so a corrupt count
	 * cannot allocate a huge array. For example, a count of 1000 with 200 bytes left throws
	 * IOException.
	 */
	private static int readCount(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		if (count < 0 || count > dis.available()) {
			throw new IOException();
		}
		return count;
	}

	/**
	 * The result is built only after every field is read, so any read failure returns null. size
	 * is a plain value and is not bounded.
	 */
	private static OperatorInfo readUpdateInfo(DataInputStream dis) {
		OperatorInfo u = null;
		try {
			int infoType = dis.readInt();
			String updateText = dis.readUTF();
			int size = dis.readInt();
			PriceCategory[] range = new PriceCategory[readCount(dis)];
			for (int i = 0; i < range.length; i++) {
				range[i] = PriceCategory.fromDataStream(dis);
			}
			boolean icc = dis.readBoolean();
			String url = dis.readUTF();
			String spta = dis.readUTF();

			u = new OperatorInfo(infoType, updateText, size, range, icc, url,
					spta);
		} catch (IOException e) {
		}
		return u;
	}
}
